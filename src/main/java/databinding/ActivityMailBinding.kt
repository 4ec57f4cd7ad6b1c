/*
 * Inflates activity_mail and looks its views up once, so the mail screen reads them as fields
 * instead of calling findViewById each time. inflate only makes the view tree and hands it to
 * bind, which finds sixteen views by id under the root, keeps the root as the seventeenth, and
 * fails at once if any is absent.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.views.base.ButtonView
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout

/**
 * View binding of res/layout/activity_mail.xml (MailActivity), written by hand: the layout's root
 * and each view that MailActivity, its fragments and its dispatch cases reach through `binding`.
 */
class ActivityMailBinding private constructor(
    @JvmField val root: LinearLayout,
    @JvmField val toolbar: Toolbar,
    @JvmField val statusPanel: LinearLayout,
    @JvmField val statusText: TextView,
    @JvmField val mailContent: FrameLayout,
    @JvmField val contentView: FrameLayout,
    @JvmField val mailRefresh: SwipyRefreshLayout,
    @JvmField val mailOverlay: View,
    @JvmField val attachesPanel: LinearLayout,
    @JvmField val attachesContainer: FrameLayout,
    @JvmField val btnContactsOptions: ButtonView,
    @JvmField val btnNewMessage: ButtonView,
    @JvmField val newMessageButton: ButtonView,
    @JvmField val inputPanel: LinearLayout,
    @JvmField val talkNameLabel: TextView,
    @JvmField val talkNameInput: EditText,
    @JvmField val textAreaLayout: FrameLayout
) {
    /**
     * The same object as the root field, typed as a plain View for passing to setContentView.
     */
    fun getRoot(): View = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMailBinding {
            // With no parent and attachToRoot false the tree comes back unattached, so the caller
            // must still add it; the cast throws ClassCastException if the layout's root stops
            // being a LinearLayout.
            val root = inflater.inflate(R.layout.activity_mail, null, false) as LinearLayout
            return bind(root)
        }

        /** Finds the bound views in an inflated activity_mail; a missing one throws, as generated bindings do. */
        @JvmStatic
        fun bind(root: View): ActivityMailBinding {
            // T is inferred from the constructor parameter each call fills, so a view of another
            // class fails with ClassCastException at that argument; an absent id throws with the
            // resource's full name.
            fun <T : View> find(id: Int): T = root.findViewById<T>(id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
            // Arguments go by position: they must follow the constructor's order, and swapping two
            // of the same view type would compile and bind the wrong views.
            return ActivityMailBinding(
                root as LinearLayout, find(R.id.toolbar), find(R.id.status_panel), find(R.id.status_text),
                find(R.id.mail_content), find(R.id.content_view), find(R.id.mail_refresh), find(R.id.mail_overlay),
                find(R.id.attaches_panel), find(R.id.attaches_container), find(R.id.btn_contacts_options),
                find(R.id.btn_new_message), find(R.id.new_message_button), find(R.id.input_panel),
                find(R.id.talk_name_label), find(R.id.talk_name_input), find(R.id.text_area_layout)
            )
        }
    }
}
