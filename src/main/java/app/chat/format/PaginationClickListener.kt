/*
 * One click listener type serves four PaginationView buttons: action 0 toggles the controls, 1
 * goes back a page, 2 goes forward a page, and any other value jumps to the typed page. The
 * navigation paths check bounds against owner.model, disable the view's buttons, and post a task,
 * so each model!! read throws if setModel was never called.
 */
package app.chat.format

import android.view.View
import app.attach.AppUtils

class PaginationClickListener(
    paginationView: PaginationView,
    val action: Int
) : View.OnClickListener {
    val owner: PaginationView = paginationView

    override fun onClick(view: View) {
        var task: Runnable?
        when (action) {
            0 -> {
                val owner2 = owner
                // Hides the controls when the page numbers are visible and shows them otherwise,
                // then posts action 2, which dispatches to the fragment.
                owner.setControlsHidden(owner.pageNumbers.visibility == View.VISIBLE)
                AppUtils.postToMainThread(
                    PaginationTask(
                        owner2,
                        2
                    )
                )
            }
            // On page 1 nothing happens, so the buttons stay enabled.
            1 -> if (owner.model!!.currentPage > 1) {
                owner.disableButtons()
                task = PaginationTask(
                    owner,
                    0
                )
                AppUtils.postToMainThread(task)
            }
            2 -> if (owner.model!!.currentPage < owner.model!!.lastPage) {
                owner.disableButtons()
                task = PaginationTask(
                    owner,
                    1
                )
                AppUtils.postToMainThread(task)
            }
            else -> {
                val owner3 = owner
                val editText = owner3.pageInput
                try {
                    val page = Integer.parseInt(editText.text.toString())
                    // With lastPage 10, typing 12 does nothing; empty or non-numeric input throws
                    // NumberFormatException, which is swallowed.
                    if (page >= 1 && page <= owner3.model!!.lastPage) {
                        owner3.disableButtons()
                        // Cleared only after a valid page is accepted, so invalid input stays in
                        // the field.
                        editText.setText("")
                        task = PageJumpTask(
                            owner3,
                            page, 0
                        )
                        AppUtils.postToMainThread(task)
                    }
                } catch (e: NumberFormatException) {
                }

            }
        }
    }
}
