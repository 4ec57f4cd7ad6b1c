/*
 * Runs a multi-step account restore form. The user enters a contact, may pick phone or email, may
 * enter a code on the phone step, and ends on a result screen. onCreate resets the step and can
 * submit a contact passed in the arguments before any view exists. onCreateView binds the views
 * and builds the phone/email selector once, then reuses it when the view is rebuilt. Each tap on
 * the submit panel sends either restore_request or, on the phone step, restore_confirm. The
 * replies go to handler objects that receive this fragment, and showStep switches the visible
 * panels and records the step history.
 */
package app.chats.settings

import android.graphics.PorterDuff
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.attach.AppUtils
import app.chat.async.LocationCallback
import app.chat.async.MultiResponseHandler
import app.chat.handlers.RoomsUpdateLambda
import app.chat.ui.PullToRefreshFragment
import logging.Logger2
import app.upload.RequestParams
import attachments.OptionItem
import attachments.SingleChoiceGroup
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.views.ErrorEditText

/**
 * The submit panel is the only view given this fragment as its click listener, so onClick handles
 * only submits.
 */
class RestoreFragment : PullToRefreshFragment(), View.OnClickListener {

    /**
     * Steps are numbered 1 to 4, the same numbers stepFromIndex returns and the same as the
     * default of the shared currentStep.
     */
    private val STEP_RESTORE_CONFIRM = 4
    private val STEP_RESTORE_PHONE = 3
    private val STEP_RESTORE_EMAIL = 2
    private val STEP_CONTACT_INPUT = 1

    var emptyView: TextView? = null
    var codeInput: ErrorEditText? = null
    var contactSelector: SingleChoiceGroup? = null
    var emailPanel: LinearLayout? = null
    var phonePanel: LinearLayout? = null
    var scrollPanel: ScrollView? = null
    var captchaPanel: LinearLayout? = null
    var appInfoPanel: LinearLayout? = null

    /**
     * Created empty in onCreate; on the phone step every key and value is copied into the
     * restore_confirm params, and a null value would throw at the !!.
     */
    var requestParams: Bundle? = null
    /**
     * Holds the steps that were left when moving forward, capped at the four most recent by
     * showStep.
     */
    val stepHistory = ArrayList<Int>(1)

    /**
     * Filled from the arguments only when their "submit" flag is true, and copied into the contact
     * field when the view is created.
     */
    var savedContact: String = ""
    /**
     * Read only by showStep, to decide whether the phone step shows the code field.
     */
    var codeRequired: Boolean = false

    var actionButton: LinearLayout? = null
    var iconView: ImageView? = null
    var titleView: TextView? = null
    var contactInput: ErrorEditText? = null
    var linkView: TextView? = null
    var messageView: TextView? = null
    // The last step's lists: the names found for the contact, and the blocked users.
    var namesPanel: LinearLayout? = null
    var blockedPanel: LinearLayout? = null

    // ===== Lifecycle =====

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lockRefresh()

        // currentStep lives in the companion object, so every instance shares it; each new
        // fragment resets it to the contact step.
        currentStep = STEP_CONTACT_INPUT

        requestParams = Bundle()
        val args = arguments
        // Auto-submit passes a null type, so the request carries the contact without "type" or
        // "Submit".
        if (args != null && args.getBoolean("submit")) {
            savedContact = args.getString("contact") ?: ""
            sendRestoreRequest(savedContact, null)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.template_restore, container, false)

        contactInput = view.findViewById<ErrorEditText>(R.id.RestoreContact).apply {
            if (savedContact.isNotEmpty()) {
                setText(savedContact)
            }
        }

        codeInput = view.findViewById(R.id.RestoreCode)

        // Phone numbers in the link text become tappable links, and LinkMovementMethod lets taps
        // on them reach the links.
        linkView = view.findViewById<TextView>(R.id.RestoreLink)?.apply {
            movementMethod = LinkMovementMethod.getInstance()
            Linkify.addLinks(this, Linkify.PHONE_NUMBERS)
            setLinkTextColor(SpacesChatsApp.resHelper.getColor(R.color.link_color))
        }

        actionButton = view.findViewById(R.id.RestoreSubmitPanel)
        actionButton?.setOnClickListener(this)

        iconView = view.findViewById<ImageView>(R.id.RestoreSubmitIcon)?.apply {
            setColorFilter(SpacesChatsApp.resHelper.getColor(R.color.bottom_bar_tint), PorterDuff.Mode.SRC_IN)
        }

        titleView = view.findViewById(R.id.RestoreSubmitText)
        captchaPanel = view.findViewById(R.id.CaptchaPanel)
        messageView = view.findViewById(R.id.PickupSubtext)
        emptyView = view.findViewById(R.id.EmptyText)
        appInfoPanel = view.findViewById(R.id.ApplicationInfo)
        phonePanel = view.findViewById(R.id.RestoreCodePanel)
        scrollPanel = view.findViewById(R.id.RestoreMessageList)
        namesPanel = view.findViewById(R.id.RestoreNamesPanel)
        blockedPanel = view.findViewById(R.id.RestoreBlockedPanel)

        val contactPanel = view.findViewById<LinearLayout>(R.id.RestoreContactPanel)
        // The selector is built once per fragment instance. When the view is recreated, its
        // container is detached from the old parent before being re-added, because Android throws
        // if a view that already has a parent is added again.
        if (contactSelector == null) {
            val label = getString(R.string.restore_label)
            val phoneOption = OptionItem(getString(R.string.ask_phone), "phone")
            val emailOption = OptionItem(getString(R.string.ask_email), "email")
            val selector = SingleChoiceGroup(requireContext())
            selector.orientation = LinearLayout.HORIZONTAL
            selector.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            // Vertical wrapper holding the label row above the option row
            val selectorContainer = LinearLayout(selector.context)
            selectorContainer.orientation = LinearLayout.VERTICAL
            selectorContainer.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            selector.container = selectorContainer

            val labelText = TextView(selector.context)
            labelText.textSize = 12.0f
            labelText.setTextColor(SpacesChatsApp.resHelper.getColor(2131100656))
            selector.labelView = labelText

            val labelRow = LinearLayout(selector.context)
            labelRow.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            labelRow.addView(labelText)
            selectorContainer.addView(labelRow)

            // Two options whose values are "phone" and "email"; the chosen value is later read as
            // contactSelector.value.
            selector.options = arrayOf(phoneOption, emailOption)
            // Width 0 with weight 1 makes the two options share the row equally.
            val itemParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
            itemParams.weight = 1.0f
            for (option in selector.options!!) {
                val context = selector.context
                val itemLayout = LinearLayout(context)
                itemLayout.orientation = LinearLayout.HORIZONTAL
                itemLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                itemLayout.setBackgroundResource(2131231402)
                itemLayout.isClickable = true
                itemLayout.setPadding(16, 16, 16, 16)
                itemLayout.tag = itemLayout
                option.layout = itemLayout

                val itemText = TextView(context)
                itemText.text = option.title
                itemText.gravity = Gravity.CENTER
                itemText.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
                itemText.inputType = InputType.TYPE_CLASS_TEXT
                option.textView = itemText
                option.layout!!.addView(option.textView)

                val optionLayout = option.layout!!
                // Each option forwards its taps to the selector, which handles the choice.
                optionLayout.setOnClickListener(selector)
                selector.addView(optionLayout, itemParams)
            }
            selector.container.addView(selector)

            val labelView = selector.labelView
            // A non-empty label gets a colon appended, for example "Contact" becomes "Contact:";
            // an empty label hides the row.
            if (TextUtils.isEmpty(label)) {
                labelView.visibility = View.GONE
            } else {
                labelView.visibility = View.VISIBLE
                labelView.text = "$label:"
            }
            selector.minimumWidth = resources.getDimensionPixelSize(2131165419)

            contactSelector = selector
            // emailPanel is the whole selector container, not a single field; it stays hidden
            // until showStep displays it for the email step.
            emailPanel = selector.container
            emailPanel?.visibility = View.GONE
            // Hands the email option's layout to the selector's click handler, as a tap would, so
            // email is the starting choice.
            selector.onClick(emailOption.layout!!)
            contactPanel.addView(emailPanel)
        } else {
            (emailPanel?.parent as? ViewGroup)?.removeView(emailPanel)
            contactPanel.addView(emailPanel)
        }

        return view
    }

    // ===== Form submission =====

    override fun onClick(v: View) {
        val contactValue = contactInput!!.text.toString()

        var contactType: String? = null
        // On the plain contact step both panels are hidden, so the type stays null and
        // restore_request is sent without it.
        if (phonePanel!!.visibility == View.VISIBLE || emailPanel!!.visibility == View.VISIBLE) {
            contactType = contactSelector!!.value
        }

        var code: Any? = null
        // The code is read only when the phone panel and the code field are both visible;
        // otherwise it stays null.
        if (phonePanel!!.visibility == View.VISIBLE && codeInput!!.visibility == View.VISIBLE) {
            code = codeInput!!.text.toString()
        }

        if (currentStep == STEP_RESTORE_PHONE) {
            val params = RequestParams()
            // A missing code is sent as 0 rather than omitted.
            params.add("code", code ?: 0)

            for (key in requestParams!!.keySet()) {
                params.add(key!!, requestParams!!.get(key)!!)
            }

            AppUtils.showCurrentToast()
            e_2.L(e_2.t("api/reg"), "restore_confirm", params).apply {
                // The handler index tells the outcomes apart: 0 is success and 1 is failure here,
                // while a failed restore_request uses 2.
                successCallback = UserLookupHandler(this@RestoreFragment, 0)
                errorCallback = UserLookupHandler(this@RestoreFragment, 1)
            }.execute()
        } else {
            sendRestoreRequest(contactValue, contactType)
        }
    }

    override fun reloadContent() {}

    override fun getScrollableView(): View? {
        return null
    }

    // ===== Restore request =====

    fun sendRestoreRequest(contact: String, contactType: String?) {
        val successCb = RoomsUpdateLambda(this, 1)
        val errorCb = UserLookupHandler(this, 2)

        val params = RequestParams().apply {
            add("contact", contact)
        }
        Logger2.addKey(SpacesChatsApp.instance, params, "CK")

        if (contactType != null) {
            params.add("type", contactType)
            params.add("Submit", 1)
        }

        AppUtils.showCurrentToast()
        e_2.L(e_2.t("api/reg"), "restore_request", params).apply {
            // The fragment-level handlers are wrapped in the callback types the request expects.
            successCallback = MultiResponseHandler(successCb, 2)
            errorCallback = LocationCallback(errorCb, 0)
        }.execute()
    }

    // ===== Step management =====

    fun showStep(step: Int, isBack: Boolean) {
        when (step) {
            STEP_CONTACT_INPUT, STEP_RESTORE_EMAIL -> {
                contactInput!!.visibility = if (step == STEP_CONTACT_INPUT) View.VISIBLE else View.GONE
                emailPanel!!.visibility = if (step == STEP_RESTORE_EMAIL) View.VISIBLE else View.GONE
                phonePanel!!.visibility = View.GONE
                scrollPanel!!.visibility = View.GONE
                actionButton!!.visibility = View.VISIBLE

                iconView!!.setImageDrawable(SpacesChatsApp.resHelper.getDrawable(R.drawable.ic_paper_plane))
                titleView!!.setText(R.string.edit_close)
            }

            STEP_RESTORE_PHONE -> {
                contactInput!!.visibility = View.GONE
                emailPanel!!.visibility = View.GONE
                phonePanel!!.visibility = View.VISIBLE
                scrollPanel!!.visibility = View.GONE
                actionButton!!.visibility = View.VISIBLE

                iconView!!.setImageDrawable(SpacesChatsApp.resHelper.getDrawable(R.drawable.ic_phone_grey))
                titleView!!.setText(R.string.search_for)

                if (codeRequired) {
                    codeInput!!.visibility = View.VISIBLE
                } else {
                    codeInput!!.visibility = View.GONE
                }
            }

            // The result step shows only the scrolling lists and hides the submit panel, so no
            // further request can be sent from it.
            STEP_RESTORE_CONFIRM -> {
                contactInput!!.visibility = View.GONE
                emailPanel!!.visibility = View.GONE
                phonePanel!!.visibility = View.GONE
                scrollPanel!!.visibility = View.VISIBLE
                actionButton!!.visibility = View.GONE
            }
        }

        // The step being left is recorded, and going back does not record it. For example, with
        // history [1,2,3,2], moving forward from step 3 adds 3, giving five entries, so the oldest
        // is dropped and [2,3,2,3] remains.
        if (!isBack) {
            stepHistory.add(currentStep)
            if (stepHistory.size > 4) {
                stepHistory.removeAt(0)
            }
        }

        // Must come after the history update, which records the old value.
        currentStep = step
    }

    companion object {
        var currentStep = 1

        /**
         * Maps 1, 2 and 3 to the email, phone and confirm steps; any other index, including 0 or
         * negatives, gives the contact step.
         */
        fun stepFromIndex(index: Int): Int {
            return when (index) {
                1 -> 2
                2 -> 3
                3 -> 4
                else -> 1
            }
        }
    }
}
