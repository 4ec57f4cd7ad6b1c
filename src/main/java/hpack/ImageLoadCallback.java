package hpack;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * A listener of one image load: told when the load starts, when the bitmap is there (with the
 * source it came from, as an index: memory, disk, network) and when it fails.
 * The image loader calls onPrepareLoad, onBitmapLoaded and onBitmapFailed; some listeners take
 * those events under the other names (onLoadStarted, onResourceReady, onLoadFailed), which the
 * first ones hand on to. onLoadCleared is told when the target is let go.
 */
public interface ImageLoadCallback {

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
