package transform

import android.content.Context
import android.graphics.Bitmap
import com.squareup.picasso.Transformation

/**
 * The Picasso transformation the lists put on hidden or blurred pictures and video previews: the
 * picture is hidden as the viewer hides it (HiddenPictureTransformation). kind tells the callers
 * apart in the cache key (1 avatars, 2 attachments, 3 chat previews).
 */
class CircleTransform(context: Context?, private val kind: Int) : Transformation {
    private val hidden = HiddenPictureTransformation()

    override fun transform(source: Bitmap): Bitmap = hidden.transform(source)

    override fun key(): String = "transform.CircleTransform$kind"
}
