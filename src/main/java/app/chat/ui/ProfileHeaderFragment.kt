/*
 * Builds the top action bar, with three tab buttons, three count badges and the signed-in user's
 * avatar. onCreateView looks up and configures the views, wires each button to an
 * ActionClickListener, colors the buttons through applyColors and starts the avatar load.
 * ActionClickListener calls back into presenter and clearSelection to navigate and move the
 * selection. Badge counts and avatar loading are handed to runnables posted to the main thread.
 * onDestroyView drops every view reference and the NavController, so the other methods check for
 * null before touching them.
 */
package app.chat.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import app.media.PlaybackTask as BadgeRunnable
import app.attach.AppUtils as ViewUtils
import app.listeners.SessionUserClickListener
import androidx.navigation.NavController
import app.dispatch.DispatchRunnable as MainThreadRunnable
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.views.AvatarView
import com.alladex.app.cyrinex.views.base.RoundCountView

class ProfileHeaderFragment : Fragment() {

    companion object {
        @JvmField
        val AVATAR_SIZE: Int = ViewUtils.dp(28)

        @JvmField
        val BADGE_RADIUS: Int = ViewUtils.dp(9)

        @JvmField
        val SIZE_10DP: Int = ViewUtils.dp(10)

        // A badge's radius for counts up to 99, and the wider one for "99+".
        @JvmField
        val badgeSize: Int = BADGE_RADIUS

        @JvmField
        val buttonRadius: Int = SIZE_10DP

        // The spoken label of each badge by the kind PlaybackTask kind 2 updates it by: 3 new mail,
        // 4 unread.
        @JvmField
        val badgeLabelIds: Map<Int, Int> = mapOf(
            3 to R.string.badge_new_mail,
            4 to R.string.badge_unread
        )

        /**
         * Maps the keys 1, 2 and 3 to string resource ids.
         */
        @JvmField
        val TITLE_RES_IDS: Map<Int, Int> = mapOf(
            1 to 2132018077,
            2 to 2132018078,
            3 to 2132018074
        )
    }


    /**
     * Not set by this class; while it is null, taps on the buttons change only the selection.
     */
    @JvmField
    var presenter: NavController? = null

    @JvmField
    var firstButton: AppCompatButton? = null

    @JvmField
    var secondButton: AppCompatButton? = null

    @JvmField
    var thirdButton: AppCompatButton? = null

    @JvmField
    var avatar: AvatarView? = null

    @JvmField
    var avatarContainer: View? = null

    @JvmField
    var unreadBadge: RoundCountView? = null

    @JvmField
    var mentionBadge: RoundCountView? = null

    /**
     * The main color last applied to the backgrounds; applyColors compares against it to skip
     * repeated work.
     */
    @JvmField
    var currentColor: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val inflate = inflater.inflate(R.layout.action_menu, container, false)
        unreadBadge = inflate.findViewById<RoundCountView>(R.id.menu_container)
        unreadBadge!!.setRadius(BADGE_RADIUS)
        unreadBadge!!.limit = 99

        val projectBadge = inflate.findViewById<RoundCountView>(R.id.menu_project)
        projectBadge.setRadius(BADGE_RADIUS)
        projectBadge.limit = 99

        mentionBadge = inflate.findViewById<RoundCountView>(R.id.staff_chat)
        mentionBadge!!.setRadius(BADGE_RADIUS)
        mentionBadge!!.limit = 99

        val firstButton = inflate.findViewById<AppCompatButton>(R.id.dialogs)
        // The ids 0, 1 and 2 pick the chats, contacts and journal branches of ActionClickListener.
        firstButton.setOnClickListener(ActionClickListener(this, 0))
        this.firstButton = firstButton

        val secondButton = inflate.findViewById<AppCompatButton>(R.id.contacts)
        secondButton.setOnClickListener(ActionClickListener(this, 1))
        this.secondButton = secondButton

        val thirdButton = inflate.findViewById<AppCompatButton>(R.id.journal)
        thirdButton.setOnClickListener(ActionClickListener(this, 2))
        this.thirdButton = thirdButton

        avatarContainer = inflate.findViewById(R.id.avatar_container)
        avatar = avatarContainer?.findViewById<AvatarView>(R.id.avatar)

        val title = avatarContainer?.findViewById<TextView>(R.id.avatar_title)
        if (title != null) {
            title.text = SpacesChatsApp.getAppString(R.string.profile)
        }

        // This call must come after the button lookups, because applyColors does nothing while
        // thirdButton is null. topPanelCounters must be set by then, or the !! throws.
        applyColors(
            SpacesChatsApp.instance!!.topPanelCounters!!.color,
            SpacesChatsApp.instance!!.topPanelCounters!!.focusColor
        )

        val avatar = this.avatar
        avatar?.square = 2
        avatar?.setWidth(AVATAR_SIZE)
        avatar?.setHeight(AVATAR_SIZE)
        // Width, height and radius all take the same 28 dp value.
        avatar?.setRadius(AVATAR_SIZE)

        val sessionUser = SpacesChatsApp.instance!!.sessionUser
        // With no session user, neither the avatar nor its click listener is set.
        if (sessionUser != null) {
            loadAvatar(sessionUser.avatar)
            if (avatarContainer != null) {
                avatarContainer!!.setOnClickListener(
                    SessionUserClickListener(
                        this,
                        18,
                        sessionUser
                    )
                )
            }
        }

        // The hidden view is still returned, so the fragment stays attached but takes no space.
        if (arguments != null && this.requireArguments().getBoolean("action_bar_hidden", false)) {
            inflate.setVisibility(View.GONE)
        }

        return inflate
    }

    override fun onDestroyView() {
        super.onDestroyView()
        avatar = null
        firstButton = null
        secondButton = null
        thirdButton = null
        avatarContainer = null
        unreadBadge = null
        mentionBadge = null
        presenter = null
    }

    fun loadAvatar(url: String?) {
        // A null or empty url posts nothing.
        if (TextUtils.isEmpty(url)) {
            return
        }
        SpacesChatsApp.postToMainThread(MainThreadRunnable(this, 20, url))
    }

    fun applyColors(colorMain: String?, colorFocus: String?) {
        if (this.thirdButton != null) {
            // Backgrounds are rebuilt only when the main color changes. The first call with a
            // non-null color applies it. A later call with the same main color "#112233" is
            // skipped even if the focus color differs.
            if ((this.currentColor == null && colorMain != null) ||
                (this.currentColor != null && this.currentColor != colorMain)
            ) {
                for (v in listOf<View?>(
                    this.thirdButton,
                    this.secondButton,
                    this.firstButton,
                    this.avatarContainer
                )) {
                    if (v == null) {
                        continue
                    }

                    // Each view gets its own StateListDrawable, because a Drawable holds one
                    // callback and one set of bounds and so can serve only one view.
                    val drawable = StateListDrawable()
                    drawable.addState(
                        intArrayOf(android.R.attr.state_selected),
                        ColorDrawable(Color.parseColor(colorFocus))
                    )
                    drawable.addState(
                        intArrayOf(android.R.attr.state_pressed),
                        ColorDrawable(Color.parseColor(colorFocus))
                    )
                    // States are matched in the order they were added and the first match wins.
                    // The focus-color states must therefore come before the plain enabled state,
                    // which would also match selected and pressed views.
                    drawable.addState(
                        intArrayOf(android.R.attr.state_focused, android.R.attr.state_enabled),
                        ColorDrawable(Color.parseColor(colorFocus))
                    )
                    drawable.addState(
                        intArrayOf(android.R.attr.state_enabled),
                        ColorDrawable(Color.parseColor(colorMain))
                    )
                    v.setBackground(drawable)
                }
                this.currentColor = colorMain
            }
        }
    }

    fun onBadgeCountChanged(type: Int, count: Int) {
        // Only types 3 and 4 are forwarded; any other count is dropped.
        if (!listOf<Int?>(4, 3).contains(type)) {
            return
        }
        SpacesChatsApp.postToMainThread(BadgeRunnable(type, this, count, 2))
    }

    fun clearSelection() {
        // Deselects all four targets, including the avatar container, so a button selected right
        // after this call is the only selected one.
        if (this.thirdButton != null) {
            this.thirdButton!!.isSelected = false
        }
        if (this.firstButton != null) {
            this.firstButton!!.isSelected = false
        }
        if (this.secondButton != null) {
            this.secondButton!!.isSelected = false
        }
        if (this.avatarContainer != null) {
            this.avatarContainer!!.isSelected = false
        }
    }
}
