/*
 * One click listener class serves many views: kind selects a branch in onClick, and pointer is the
 * object that branch casts and acts on. Callers must pair each kind with its matching pointer
 * type, or the cast throws ClassCastException. The branches open links through DeepLinkRouter,
 * launch BrowserActivity, toggle visibility or password masking, clear inputs, cancel, dismiss
 * dialogs and reload the browser. Any kind outside the companion's values falls into the last
 * branch, which treats pointer as an AccountLoginFragment.
 */
package app.ui.views

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.view.View
import android.widget.EditText
import androidx.core.os.bundleOf
import config.AppConfig
import app.common.CommonStrings
import app.cancel.Cancellable
import app.dispatch.ActionDispatcher
import app.fields.FieldController
import app.fields.InputController
import app.fields.PasswordField
import app.handlers.DeepLinkRouter
import app.lambdas.CaseLambda
import fragments.BaseDialogFragment
import app.auth2.AccountLoginFragment
import blocks.ShareLayoutView
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.ShareModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.files.dir.DirInlineModel
import com.alladex.app.cyrinex.models.user.UserListItemModel
import com.alladex.app.cyrinex.models.user.UserPageModel
import com.alladex.app.cyrinex.models.user.welsarix.biography.BiographyItemModel
import com.alladex.app.cyrinex.ui.BrowserActivity
import ui.users.ModeSelectView
import ui.users.UserProfileView

class ViewClickListener(
    val kind: Int,
    val pointer: Any
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            KIND_DIR_INLINE -> {
                val model: DirInlineModel = pointer as DirInlineModel
                // A null or empty url makes the click do nothing.
                if (!TextUtils.isEmpty(model.url)) {
                    val url: String = model.url!!
                    DeepLinkRouter.openUrlFromView(v, url)
                }
            }
            KIND_ATTACH_BLOCK -> {
                val block: ShareLayoutView = pointer as ShareLayoutView
                val intent: Intent = Intent(block.context, BrowserActivity::class.java)
                val shareModel: ShareModel? = block.shareModel
                // shareModel and its titleURL are both force-unwrapped, so a block missing either
                // throws NullPointerException.
                val titleURL: String = shareModel!!.titleURL!!
                val pairs = arrayOf("url" to titleURL)
                // BrowserActivity receives the link as the "url" extra.
                intent.putExtras(bundleOf(*pairs))
                intent.setFlags(536870912)
                block.context.startActivity(intent)
            }
            // Playback is left to MusicAttachModel.onPlayButtonClick, which gets both the model
            // and the clicked view.
            KIND_PLAY_MUSIC -> {
                val model = pointer as AttachModel.MusicAttachModel
                AttachModel.MusicAttachModel.onPlayButtonClick(model, v)
            }
            KIND_SELECT_MODE -> {
                val wrapper = pointer as ModeSelectView
                val checked = wrapper.modeChecked
                val container = wrapper.modeContainer
                // Each click flips the flag and the container together. For example, a checked
                // wrapper hides its container and becomes unchecked, so the flag keeps matching
                // the visibility as long as nothing else changes one of them alone.
                if (checked) {
                    container.setVisibility(View.GONE)
                    wrapper.modeChecked = false
                } else {
                    container.setVisibility(View.VISIBLE)
                    wrapper.modeChecked = true
                }
            }
            KIND_USER_PROFILE -> {
                val model: UserListItemModel = pointer as UserListItemModel
                // As in the directory branch, an empty site url is ignored.
                if (!TextUtils.isEmpty(model.siteUrl)) {
                    val siteUrl: String = model.siteUrl!!
                    DeepLinkRouter.openUrlFromView(v, siteUrl)
                }
            }
            KIND_PROFILE_AVATAR -> {
                val userPageModel: UserPageModel = pointer as UserPageModel
                ActionDispatcher.dispatch(
                    11,
                    CaseLambda(
                        4,
                        userPageModel
                    )
                )
            }
            KIND_USER_PROFILE_BASE -> {
                val userProfileView: UserProfileView = pointer as UserProfileView
                UserProfileView.startAvatarUpload(userProfileView)
            }
            KIND_DATE_PICKER -> {
                (pointer as com.google.android.material.datepicker.k).y0()
            }
            KIND_BIOGRAPHY -> {
                val item: BiographyItemModel.Item = pointer as BiographyItemModel.Item
                if (!TextUtils.isEmpty(item.searchURL)) {
                    DeepLinkRouter.openUrlFromView(v, item.searchURL)
                }
            }
            KIND_FIELD_CLEAR -> {
                val fc: FieldController = pointer as FieldController
                val input: EditText? = fc.input
                // A null input skips both the clear and onTextCleared. A null Editable skips only
                // the clear, and onTextCleared still runs.
                if (null != input) {
                    val ed: Editable? = input.text
                    if (null != ed) {
                        ed.clear()
                    }
                    fc.onTextCleared()
                }
            }
            KIND_INPUT_CONTROLLER_CLEAR -> {
                val controller: InputController = pointer as InputController
                controller.clearInput()
            }
            KIND_PASSWORD_TOGGLE -> {
                val field: PasswordField = pointer as PasswordField
                val editText: EditText? = field.passwordView
                if (editText != null) {
                    // The cursor end is saved before the transformation method is swapped and
                    // restored afterwards, unless it is negative, meaning no selection.
                    val cursor: Int = editText.selectionEnd
                    val transformationMethod: TransformationMethod? =
                        if (field.passwordView == null) null else field.passwordView!!.transformationMethod
                    // Masked text is shown by removing the method. Any other state, including a
                    // non-password method, is masked again.
                    if (transformationMethod != null && transformationMethod is PasswordTransformationMethod) {
                        editText.transformationMethod = null
                    } else {
                        editText.transformationMethod =
                            PasswordTransformationMethod.getInstance()
                    }
                    if (cursor >= 0) {
                        editText.setSelection(cursor)
                    }
                    field.refreshState()
                }
            }
            KIND_BUTTON_CANCEL -> {
                val self: Cancellable = pointer as Cancellable
                // The cancel and dismiss branches pass straight to the pointer with no checks of
                // their own.
                self.cancel()
            }
            KIND_DISMISS_DIALOG -> {
                val dialogFragment: BaseDialogFragment = pointer as BaseDialogFragment
                dialogFragment.dismissSafely()
            }
            KIND_OFFLINE_TOGGLE -> {
                val browserActivity: BrowserActivity = pointer as BrowserActivity
                if (!SpacesChatsApp.instance!!.isNetworkAvailable) {
                    SpacesChatsApp.instance!!
                        .showToast(0, CommonStrings.NO_INTERNET)
                } else {
                    val flipper = browserActivity.viewFlipper
                    if (null != flipper) {
                        flipper.setDisplayedChild(0)
                    }
                    val wv = browserActivity.webView
                    if (null != wv) {
                        var url: String? = wv.url
                        if (null == url) {
                            url = "https://" + AppConfig.host + "/"
                        }
                        wv.loadUrl(url)
                    }
                }
                browserActivity.loadFailed = true
            }
            else -> {
                // Reached by any kind other than 0 to 14, such as 15. It hides the password
                // container and shows the account container, skipping whichever is null.
                val field: AccountLoginFragment = pointer as AccountLoginFragment
                val passwordContainer = field.passwordContainer
                if (passwordContainer != null) {
                    passwordContainer.visibility = View.GONE
                }
                val accountContainer = field.accountContainer
                if (accountContainer != null) {
                    accountContainer.visibility = View.VISIBLE
                }
            }
        }
    }

    companion object {
        val KIND_DISMISS_DIALOG: Int = 13
        val KIND_PROFILE_AVATAR: Int = 5
        /**
         * The kinds cover 0 to 14 with no gaps, and each value fixes the pointer type its branch
         * casts to.
         */
        val KIND_DIR_INLINE: Int = 0
        val KIND_SELECT_MODE: Int = 3
        val KIND_INPUT_CONTROLLER_CLEAR: Int =
            10
        val KIND_PASSWORD_TOGGLE: Int = 11
        val KIND_OFFLINE_TOGGLE: Int = 14
        val KIND_BIOGRAPHY: Int = 8
        val KIND_ATTACH_BLOCK: Int = 1
        val KIND_FIELD_CLEAR: Int = 9
        val KIND_DATE_PICKER: Int = 7
        val KIND_USER_PROFILE_BASE: Int = 6
        val KIND_USER_PROFILE: Int = 4
        val KIND_PLAY_MUSIC: Int = 2
        val KIND_BUTTON_CANCEL: Int = 12
    }
}
