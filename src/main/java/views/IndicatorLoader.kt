package views

import android.widget.ImageView
import android.widget.TabHost
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.views.EmojiView
import kotlin.jvm.internal.Ref

/**
 * Kind 2: adds a sticker category's tab to the emoji panel on its handler, its indicator showing
 * the category's first sticker (an empty category gets no tab).
 */
class IndicatorLoader(
    private val indicator: Ref.ObjectRef<Any?>,
    private val path: String?,
    private val emojiView: EmojiView,
    private val tabSpec: TabHost.TabSpec,
    private val kind: Int
) : Runnable {
    override fun run() {
        val image = indicator.element as ImageView?
        if (image != null) {
            SpacesChatsApp.loadImage(path, image)
        }
        emojiView.addTab(tabSpec)
    }
}
