package hpack;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * A listener of one image load: told when the load starts, when the bitmap is there (with the
 * source it came from, as an index: memory, disk, network) and when it fails.
 * The image loader calls onPrepareLoad, onBitmapLoaded and onBitmapFailed; some listeners take
 * those events under the other names (onLoadStarted, onResourceReady, onLoadFailed), which the
 * first ones hand on to. onLoadCleared is told when the target is let go.
 * It is Picasso's Target, so a load can be handed to it directly (Picasso holds targets weakly:
 * whoever asks for the load keeps the listener).
 */
public interface ImageLoadCallback extends Target {

    @Override
    default void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        onBitmapLoaded(from.ordinal(), bitmap);
    }

    default void onPrepareLoad(Drawable placeholder) {
        onLoadStarted(placeholder);
    }

    default void onBitmapLoaded(int from, Bitmap bitmap) {
        onResourceReady(from, bitmap);
    }

    default void onBitmapFailed(Exception e, Drawable errorDrawable) {
        onLoadFailed(e, errorDrawable);
    }

    default void onLoadStarted(Drawable placeholder) {
    }

    default void onResourceReady(int from, Bitmap bitmap) {
    }

    default void onLoadFailed(Exception e, Drawable errorDrawable) {
    }

    default void onLoadCleared(Drawable drawable) {
    }
}
