/*
 * Layout listener that estimates the soft keyboard's height on each global layout and drives the
 * composer's emoji-popup state from it. The height is the root view's height minus the visible
 * frame's bottom, less a navigation bar found by comparing the display's app size with its real
 * size. The first call only records a baseline; after that, a rise of more than 300 px counts as
 * the keyboard opening and a drop of more than 300 px as it closing.
 */
package app.chat.ui

import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import app.attach.ListenerRegistry
import com.alladex.app.cyrinex.SpacesChatsApp

class ChatScreen2(
    val view: View?,
    val owner: ChatComposerBase
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val alert = Rect()
        val view = view!!
        view.getWindowVisibleDisplayFrame(alert)
        val screenHeight = view.rootView.height
        val keyboardHeight = screenHeight - alert.bottom
        val context = view.context
        val windowManager = context.getSystemService("window") as WindowManager
        val appSize = Point()
        windowManager.defaultDisplay.getSize(appSize)
        val realWindowManager = context.getSystemService("window") as WindowManager
        val realSize = Point()
        realWindowManager.defaultDisplay.getRealSize(realSize)
        // navigation bar: the part of the real screen that the app area does not cover
        val navBar = if (appSize.x < realSize.x) {
            Point(realSize.x - appSize.x, 0)
        } else if (appSize.y < realSize.y) {
            // Example: an app height of 2280 and a real height of 2400 give a 120 px bar, so a 900
            // px gap yields a bottomOffset of 780; a side bar leaves y at 0, so nothing is
            // subtracted.
            Point(appSize.x, realSize.y - appSize.y)
        } else {
            Point()
        }
        val bottomOffset = keyboardHeight - navBar.y

        // A value of -1000 or less marks the baseline as unset.
        if (owner.lastKeyboardHeight <= -1000) {
            owner.lastKeyboardHeight = bottomOffset
            owner.fromMenu = false
            return
        }

        if (bottomOffset - owner.lastKeyboardHeight > 300) {
            val popup = owner.emojiPopup
            if (!owner.hasFocus || popup != null && popup.isShowing) {
                // do nothing
            } else {
                owner.inlineMode = true
                if (bottomOffset > 100) {
                    // Heights of 100 px or less are not kept as the popup height.
                    owner.popupHeight = bottomOffset
                }
                if (!owner.skipPopupShow) {
                    ListenerRegistry.dispatch(30, owner)
                } else {
                    owner.skipPopupShow = false
                }
            }
        } else if (bottomOffset - owner.lastKeyboardHeight < -300) {
            owner.inlineMode = false
            // A hide requested while the popup was showing becomes a reopen of the popup once the
            // keyboard has gone, and the method then returns early with the new baseline.
            if (owner.pendingHide) {
                val popup = owner.emojiPopup
                if (popup == null || !popup.isShowing) {
                    owner.pendingHide = false
                    owner.keyboardRestore = true
                    owner.skipPopupShow = true
                    owner.showPopup()
                    owner.lastKeyboardHeight = bottomOffset
                    owner.fromMenu = false
                    return
                }
            }
            ListenerRegistry.dispatch(31, owner)
            if (owner.fallbackIndex != -1 && !owner.fromMenu) {
                SpacesChatsApp.postToMainThread(FocusRunnable(owner, 3))
            }
        }

        owner.lastKeyboardHeight = bottomOffset
        owner.fromMenu = false
    }
}
