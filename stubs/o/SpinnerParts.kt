// Stand-in for AppCompat's spinner internals under generated names: the spinner (K_2) with its
// popup (w, SpinnerPopup), the dropdown popup (H_2), and the static helpers that read a view's text
// direction and alignment (C_2) and remove a layout listener (B_2). Only their own global-layout
// listener reaches them (LayoutListener kind 4 and the last kind).
package o

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/** A spinner's popup: a() is whether it shows, l() shows it with a text direction and alignment. */
open class SpinnerPopup {
    @JvmField var showing = false
    @JvmField var textDirection = 0
    @JvmField var textAlignment = 0

    fun a(): Boolean = showing

    fun l(direction: Int, alignment: Int) {
        textDirection = direction
        textAlignment = alignment
        showing = true
    }
}

class K_2(context: Context) : View(context) {
    @JvmField val w = SpinnerPopup()

    fun getInternalPopup(): SpinnerPopup = w
}

/** The dropdown popup of a spinner: X is its spinner, V the spinner's visible rectangle. */
class H_2(@JvmField val X: View) : SpinnerPopup() {
    @JvmField val V = Rect()
    @JvmField var contentWidth = 0

    fun dismiss() {
        showing = false
    }

    /** Measures the content width from the spinner. */
    fun s() {
        contentWidth = X.width
    }

    fun c() {
        showing = true
    }
}

object C_2 {
    @JvmStatic fun b(view: View): Int = view.textDirection
    @JvmStatic fun a(view: View): Int = view.textAlignment
}

object B_2 {
    @JvmStatic
    fun a(observer: ViewTreeObserver, listener: ViewTreeObserver.OnGlobalLayoutListener) {
        observer.removeOnGlobalLayoutListener(listener)
    }
}
