// Stand-in for the accessibility command that BottomSheetBehavior registers per state (androidx
// AccessibilityViewCommand), in the one-argument form IconCountStore implements.
package app.view

import android.view.View

interface ViewCommand {
    fun perform(view: View): Boolean
}
