/*
 * Acts as a Glide target that turns a loaded ByteSource into a GifDrawable, sizes it in dp from
 * ImageSize, and stores it in the shared drawableHolder. It then posts a FragmentTask to the
 * holder's TextView.
 */
package app.images

import app.attach.AppUtils as UiUtils
import app.chats.async.FragmentTask
import app.chat.callbacks.UiActionRunnable as DrawableLoader
import android.graphics.drawable.Drawable
import kotlin.jvm.internal.Ref
import app.io.ByteSource
import pl.droidsonroids.gif.GifDrawable
import com.bumptech.glide.request.target.CustomTarget as ImageTarget
import com.bumptech.glide.request.transition.Transition

class GifImageTarget (
    val drawableHolder: Ref.ObjectRef<Drawable?>,
    val viewHolder: TextViewHolder,
    val sourceHolder: Ref.ObjectRef<Any?>,
    val position: Int,
    val callback: DrawableLoader,
    val size: ImageSize
) : ImageTarget<Any>() {
    override fun onResourceReady(resource: Any, transition: Transition<in Any>?) {
        // The resource must be a ByteSource; any other type throws a ClassCastException here.
        var drawable = GifDrawable((resource as ByteSource).bytes())
        drawableHolder.element = drawable
        drawable.setBounds(
            0,
            0,
            UiUtils.dpToPxInt(size.width),
            UiUtils.dpToPxInt(size.height)
        )

        val view = viewHolder.view
        // This is read back from drawableHolder, so it is the drawable just stored above.
        val loaded = drawableHolder.element
        if (view != null) {
            val current = loaded!!
            view.post(FragmentTask(view, position, current, sourceHolder.element as String?, 1))
            // With the view as its callback, the animated drawable can invalidate the view as its
            // frames change.
            current.callback = view
        }
    }

    override fun onLoadCleared(drawable: Drawable?) {}
}
