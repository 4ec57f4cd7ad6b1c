/*
 * Renders a user page header from a page model. It shows the avatar, the rate widget, the name
 * widget, online status, real name, age, location, status, action buttons and a complain button.
 * `setModel` stores the model in `user`. `startAvatarUpload` later compares that model's owner id
 * with the session user and opens the picker only for the owner. `loadAvatar` and its two aliases
 * reload the image and set `haveAvatar`, which selects the picker's mode argument. The uploader
 * reference must be filled by the caller before an upload can start. The name widget reference is
 * replaced on each bind.
 */
package ui.users

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.attach.AppUtils
import app.attach.AttachPicker
import drawables.DrawableFactory
import app.ui.views.ViewClickListener
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.SendLinkModel
import com.alladex.app.cyrinex.models.user.UserPageModel
import com.alladex.app.cyrinex.models.user.friend.AddFriendModel
import com.alladex.app.cyrinex.views.CorneredImageView
import com.alladex.app.cyrinex.views.base.ButtonView
import java.lang.ref.WeakReference

class UserProfileView(context: Context) : LinearLayout(context) {

    lateinit var avatarView: CorneredImageView
    private lateinit var onlineStatusLabel : TextView
    private lateinit var ownRateContainer : LinearLayout
    private lateinit var otherRateContainer : LinearLayout
    private lateinit var nameContainer: LinearLayout
    private lateinit var realNameLabel : TextView
    private lateinit var ageLabel : TextView
    private lateinit var locationLabel : TextView
    private lateinit var statusLabel : TextView
    private lateinit var statusIcon : AppCompatImageView
    private lateinit var buttonsContainer: LinearLayout
    private lateinit var choiceContainer : LinearLayout
    private lateinit var complainButton : ButtonView

    /**
     * Only `loadAvatar` with a non-empty url changes this flag. `setModel` leaves it as it was.
     */
    var haveAvatar = false
    var defaultDirId = 0
    var user : UserPageModel? = null
    /**
     * This starts empty, so `startAvatarUpload` does nothing until a caller assigns a picker and
     * while that picker is still alive.
     */
    var uploaderRef =  WeakReference<AttachPicker>(null)
    private var nameWidgetRef = WeakReference<View>(null)

    /**
     * Returns null before the first setModel, which keeps the owner check in startAvatarUpload
     * from passing.
     */
    private fun getOwnerId(): Int? {
        return user?.outerId
    }

    /**
     * An empty url is ignored, so neither the image nor `haveAvatar` changes.
     */
    fun loadAvatar(url: String, isLocal: Boolean) {
        if (url.isNotEmpty()) {
            SpacesChatsApp.resHelper.loadPlaceholderImage(url, avatarView)
            haveAvatar = isLocal
        }
    }

    // The profile page's avatar events (photo delete, avatar change) reload the avatar here.
    fun setAvatar(url: String, isLocal: Boolean) = loadAvatar(url, isLocal)

    /**
     * Another entry point into loadAvatar, with the same empty-url rule.
     */
    fun open(url: String, isLocal: Boolean) = loadAvatar(url, isLocal)

    /** The name widget shown in the header; the profile page disables its controls. */
    fun getNameWidgetRef(): WeakReference<View> = nameWidgetRef

    init {
        LayoutInflater.from(context).inflate(R.layout.view_user_profile, this, true)
        avatarView = findViewById<CorneredImageView>(R.id.user_item_photo).apply {
            setRadius(AppUtils.dpToPxInt(12))
            setColorBackground(SpacesChatsApp.resHelper.getColor(R.color.background_invert))
        }
        onlineStatusLabel = findViewById<TextView>(R.id.online_label)
        ownRateContainer  = findViewById<LinearLayout>(R.id.container_own_rate)
        otherRateContainer = findViewById<LinearLayout>(R.id.container_other_rate)
        nameContainer = findViewById<LinearLayout>(R.id.ll_user_name)
        realNameLabel = findViewById<TextView>(R.id.tv_real_name)
        ageLabel = findViewById<TextView>(R.id.tv_age)
        locationLabel = findViewById<TextView>(R.id.tv_location)
        // The status label gets a grey rectangle with 4dp corners once, here. setModel only
        // changes its text and visibility.
        statusLabel = findViewById<TextView>(R.id.status_label).apply {
            val dr = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(
                    SpacesChatsApp.resHelper.getColor(R.color.gray_darker)
                )
                cornerRadius = AppUtils.dpToPxInt(4).toFloat()
            }
            background = dr
        }
        // The status mark is a circle tinted grey with SRC_ATOP, which paints the colour over the
        // drawable's opaque pixels.
        statusIcon = findViewById<AppCompatImageView>(R.id.status_mark).apply {
            setImageDrawable(
                SpacesChatsApp.resHelper.getDrawable(R.drawable.circle_dark))
            setColorFilter(
                SpacesChatsApp.resHelper.getColor(R.color.gray_darker),
                PorterDuff.Mode.SRC_ATOP
            )
        }
        buttonsContainer = findViewById<LinearLayout>(R.id.profile_buttons_container)
        choiceContainer  = findViewById<LinearLayout>(R.id.profile_choice_container)
        complainButton   = findViewById<ButtonView>(R.id.complain_button).apply {
            applyIconTint(R.color.on_background, false)
        }
    }

    companion object {
        @JvmStatic
        fun startAvatarUpload(profileView: UserProfileView) {
            // Owner and session ids must match. A missing session user counts as 0, and a null
            // owner id never matches. For example, owner 42 with session 42 opens the dialog,
            // while owner 42 with no session user does nothing. The `!!` throws if the app
            // instance is null.
            val ownerId = profileView.getOwnerId()
            val sessionUserId = SpacesChatsApp.instance!!.sessionUser?.outerId ?: 0
            if (ownerId != null && ownerId == sessionUserId) {
                profileView.uploaderRef.get()?.apply {
                    // The picker is limited to one item. Its third argument is one of two fixed
                    // values, chosen by whether an avatar was loaded through `loadAvatar`.
                    _limit = 1
                    showPickDialog(
                        R.id.profile_photo,
                        profileView.defaultDirId,
                        if (profileView.haveAvatar)
                            23
                        else 7
                    )
                }
            }
        }
    }

    fun renderButtons(model: UserPageModel) {

        // The choice container is always cleared. The buttons container is cleared only when the
        // model has buttons, and with none it is just hidden.
        choiceContainer.removeAllViews()
        if (model.alongButtons.isNotEmpty()) {
            buttonsContainer.removeAllViews()
            for (buttonModel in model.alongButtons) {
                // A friend model also fills the choice container at full width, and then still
                // gets its regular button below, like every other model.
                if (buttonModel is AddFriendModel)
                    buttonModel.specialChoiceContainer(
                        choiceContainer,
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    )
                val button = buttonModel.display(context)?.apply {
                    if (this is ButtonView) {
                        // The inverted icon tint is skipped only for a send-link model that
                        // reports itself disabled. The red background is applied to every
                        // displayed view.
                        if (buttonModel !is SendLinkModel ||
                            !buttonModel.isDisabled()
                        )
                            applyIconTint(R.color.text_invert, false)
                    }
                    background = SpacesChatsApp.resHelper.getDrawable(R.drawable.button_red)
                }
                buttonsContainer.addView(
                    button,
                    LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        weight = 1f
                    }
                )
            }
            buttonsContainer.visibility = View.VISIBLE
        } else
            buttonsContainer.visibility = View.GONE
    }

    @SuppressLint("SetTextI18n")
    fun setModel(model: UserPageModel) {
        user = model
        model.avatar?.apply {
            avatarView.apply {
                setWidth(AppUtils.dpToPx(model.avatar!!.getWidth().toFloat()))
                setHeight(AppUtils.dpToPx(model.avatar!!.getHeight().toFloat()))
                SpacesChatsApp.resHelper.loadPlaceholderImage(model.avatar!!.getURL()!!, this)
            }
        }
        model.rateWidget?.apply {
            // The `owner` flag decides which container receives the widget, and the other is
            // emptied, so the widget appears in only one place. When `owner` is true, the own-rate
            // container shows it and the other-rate container is cleared.
            val (karmaTarget, karmaSource) =
                if (owner)
                    ownRateContainer to otherRateContainer
                else
                    otherRateContainer to ownRateContainer
            karmaSource.removeAllViews()
            karmaTarget.apply {
                removeAllViews()
                addView(
                    display(context)
                )
            }
        }
        nameContainer.apply {
            removeAllViews()
            val nameWithAvatarView =
                model.nameWidget!!.display(context)
            // The reference is replaced on each bind, so getNameWidgetRef returns the widget from
            // the latest model.
            nameWidgetRef = WeakReference(nameWithAvatarView)
            addView(nameWithAvatarView)
        }
        var bgColor: Int
        var textColor: Int
        // Both branches use the same background colour. Online shows the online string in
        // `icon_line`, and offline shows `lastTime` in `gray_dark`. The chosen text colour is also
        // passed to the drawable factory.
        if (model.isOnline) {
            onlineStatusLabel.apply {
                text = SpacesChatsApp.resHelper.getString(R.string.on_line)
                bgColor = R.color.background
                textColor = R.color.icon_line
            }
        } else {
            onlineStatusLabel.apply {
                text = model.lastTime
                bgColor = R.color.background
                textColor = R.color.gray_dark
            }
        }
        onlineStatusLabel.apply{
            setTextColor(
                SpacesChatsApp.resHelper.getColor(textColor)
            )
            background = DrawableFactory.createLayerDrawable (
                textColor, bgColor
            )
        }
        // The label is hidden only when both parts are empty. Otherwise the first name, if
        // present, is followed by a space and the surname. For example, "A" and "B" give "A B",
        // and an empty first name with "B" gives "B".
        if (TextUtils.isEmpty(model.realName) && TextUtils.isEmpty(model.realSurname))
            realNameLabel.visibility = View.GONE
        else {
            realNameLabel.apply {
                text = "${if (!TextUtils.isEmpty(model.realName))
                    "${model.realName} " else ""}${model.realSurname}"
                visibility = View.VISIBLE
            }
        }
        if (!TextUtils.isEmpty(model.age)) {
            ageLabel.apply {
                text = model.age
                visibility = View.VISIBLE
            }
        }
        else
            ageLabel.visibility = View.GONE

        // The comma is added only when both parts are non-empty, and a null part becomes an empty
        // string. For example, "X" and "Y" give "X, Y", and a null city with "Y" gives "Y".
        if (TextUtils.isEmpty(model.city) &&
            TextUtils.isEmpty(model.country)
        )
            locationLabel.visibility = View.GONE
        else {
            locationLabel.apply {
                text = "${model.city ?: ""}${if (!TextUtils.isEmpty(model.city) &&
                    !TextUtils.isEmpty(model.country)) ", "
                else ""}${model.country ?: ""}"
                setTextColor(
                    SpacesChatsApp.resHelper.getColor(R.color.gray_dark)
                )
                visibility = View.VISIBLE
            }
        }

        // A non-empty status shows both the label and the mark. The mark's left margin is half the
        // avatar width converted to pixels, so an avatar 80 wide gives `dpToPx(40)`. With no
        // avatar, the margin stays at its default.
        if (!TextUtils.isEmpty(model.status))
            statusLabel.apply {
                text = model.status
                visibility = View.VISIBLE
                statusIcon.apply {
                    visibility = View.VISIBLE
                    layoutParams =  LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        model.avatar?.let { leftMargin = AppUtils.dpToPx(it.getWidth() / 2f) }
                    }
                }
            }
        else {
            statusLabel.visibility = View.GONE
            statusIcon.visibility = View.GONE
        }

        //models action like add to contacts...
        renderButtons(model)

        // The complain button gets a fresh `ViewClickListener` with code 5 and the model on each
        // bind, and is hidden when the model has no complaint option.
        if (model.haveComplain) {
            complainButton.apply {
                setOnClickListener(
                    ViewClickListener(
                        5,
                        model
                    )
                )
                visibility = View.VISIBLE
            }
        } else
            complainButton.visibility = View.GONE
    }

}
