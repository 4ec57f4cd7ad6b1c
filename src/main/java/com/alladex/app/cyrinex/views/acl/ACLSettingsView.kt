/*
 * Shows an access-level picker: a caption, a button showing the chosen group, and a collapsible
 * list of radio buttons, one per group in the model. setModel reads the group names and the
 * checked group from an ACLSettingsModel and binds that group to the button. It then either builds
 * the radio list or, in fragmentMode, sends button clicks to a ClickDispatcher instead. Tapping
 * the button runs toggleGroups to show or hide the list, and picking a radio runs resetToGroup,
 * which collapses the list and rebinds the button. params then reports the chosen type under
 * groupName, together with the previous name/value pair.
 */
package com.alladex.app.cyrinex.views.acl

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.chat.handlers.ClickDispatcher

import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.acl.ACLSettingsModel
import com.alladex.app.cyrinex.views.base.ButtonView
import com.alladex.app.cyrinex.views.base.RightRadioButton

import java.io.IOException

class ACLSettingsView: LinearLayout {

    lateinit var captionView: TextView

    lateinit var groupContainer: LinearLayout
    lateinit var applyButton: ButtonView

    /**
     * Tracks whether groupContainer is shown; toggleGroups and resetToGroup keep it in step with
     * the container's visibility and the arrow icon.
     */
    private var expanded = false
    var selectedGroup: ACLSettingsModel.ACLGroupModel? = null

    var fragmentMode = false

    var groupName: String = ""
    var prevGroupName: String = ""
    var prevGroupValue: String = ""

    /**
     * Built fresh on every read from the fields setModel fills in. If groupName equals
     * prevGroupName, mapOf keeps only the later pair, so prevGroupValue wins. With no selected
     * group, the type is DEFAULT_TYPE, giving "0" under groupName.
     */
    val params: Map<String, String>
        get() = mapOf(
            Pair(groupName, currentType.toString()),
            Pair(prevGroupName, prevGroupValue))

    private val currentType: Int
        get() = selectedGroup?.type ?: DEFAULT_TYPE

    constructor(context: Context?): super(context)

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_acl_settings, this, true)

        captionView = findViewById(R.id.acl_group_caption)
        groupContainer = findViewById(R.id.acl_group_container)

        applyButton = findViewById(R.id.acl_currently_applied_button)
        ButtonView.applyTextColor(applyButton, R.color.chatColorWhite)

        // This is the default click behaviour; setModel replaces the listener when fragmentMode is
        // true, so fragmentMode has to be set before setModel for that to take effect.
        applyButton.setOnClickListener { toggleGroups(applyButton) }

        applyButton.setRightIcon(R.drawable.sidebar_arrow_down)
    }

    @SuppressLint("SetTextI18n")
    fun setModel(model: ACLSettingsModel) {
        val groupsModel = model.virtualGroups

        groupName = groupsModel?.name ?: ""
        prevGroupName = groupsModel?.prevName ?: ""
        prevGroupValue = groupsModel?.prevValue ?: ""

        // Only the first checked group is taken; if none is checked, selectedGroup keeps its
        // earlier value and the button is not rebound.
        val selected = groupsModel?.virtualGroups?.firstOrNull { it.checked }
        if (selected != null) {
            selectedGroup = selected
            bindSelectedGroup(selected)
        }

        val isInline = model.inline
        if (!isInline) {
            captionView.text = "${model.caption}:"
        }
        captionView.visibility = if (isInline) View.GONE else View.VISIBLE

        if (fragmentMode) {
            applyButton.setOnClickListener(ClickDispatcher(this, ACTION_SELECT_GROUP, model))
        } else {
            // The list is rebuilt from scratch on each call, so repeated setModel calls do not
            // stack duplicate buttons.
            groupContainer.removeAllViews()
            model.virtualGroups?.virtualGroups?.forEach { group ->
                val icon = try {
                    group.iconDrawable
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }
                val button = RightRadioButton(context, group.value, icon, group.caption, false)

                button.setOnClick { resetToGroup(group) }

                // currentType was just updated from the checked group, so this marks the radio
                // whose value matches it; with no selection, only a group of value 0
                // (DEFAULT_TYPE) gets checked.
                if (group.value == currentType) {
                    button.isChecked = true
                }
                button.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
                groupContainer.addView(button)
            }
        }
    }

    /**
     * Puts the group's caption and icon on the button, then switches between two arrangements
     * based on the group value; either layout step is skipped when that view's params are not
     * RelativeLayout params.
     */
    private fun bindSelectedGroup(model: ACLSettingsModel.ACLGroupModel) {
        applyButton.text = model.caption

        model.iconDrawable?.let {
            applyButton.setIcon(it)
        }

        // Group value 4 places the button below the caption instead of beside it
        val params = captionView.layoutParams as? RelativeLayout.LayoutParams
        if (params != null) {
            if (model.value == 4) {
                params.removeRule(RelativeLayout.ALIGN_BASELINE)
            } else {
                params.addRule(RelativeLayout.ALIGN_BASELINE, R.id.acl_currently_applied_button)
            }
        }

        val buttonParams = applyButton.layoutParams as? RelativeLayout.LayoutParams
        if (buttonParams != null) {
            if (model.value == 4) {
                buttonParams.addRule(RelativeLayout.BELOW, R.id.acl_group_caption)
                // An anchor of 0 turns the rule off, so for value 4 the button no longer sits to
                // the right of the caption.
                buttonParams.addRule(RelativeLayout.RIGHT_OF, 0)
            } else {
                buttonParams.addRule(RelativeLayout.BELOW, 0)
                buttonParams.addRule(RelativeLayout.RIGHT_OF, R.id.acl_group_caption)
            }
        }
    }

    /**
     * Called from each radio button's click: hides the list, records the choice, rebinds the
     * button and leaves checked only the radio whose checkId equals the chosen value.
     */
    fun resetToGroup(model: ACLSettingsModel.ACLGroupModel) {
        groupContainer.visibility = View.GONE
        expanded = false

        selectedGroup = model

        bindSelectedGroup(model)

        val childCount = groupContainer.childCount
        for (i in 0 until childCount) {
            // Children that are not RightRadioButton are skipped by the safe cast.
            val child = groupContainer.getChildAt(i) as? RightRadioButton
            if (child != null) {
                child.isChecked = child.checkId == model.value
            }
        }

        applyButton.setRightIcon(R.drawable.sidebar_arrow_down)
    }

    /**
     * Flips the list between shown and hidden; the given view's right arrow points up while the
     * list is open and down while it is closed.
     */
    fun toggleGroups(iconView: ButtonView) {
        val resId: Int
        if (expanded) {
            groupContainer.visibility = GONE
            expanded = false
            resId = R.drawable.sidebar_arrow_down
        } else {
            groupContainer.visibility = View.VISIBLE
            expanded = true
            resId = R.drawable.sidebar_arrow_up_yellow
        }
        iconView.setRightIcon(resId)
    }

    companion object {
        /**
         * Type that params reports while no group is selected.
         */
        const val DEFAULT_TYPE = 0
        /**
         * Action code handed to ClickDispatcher in fragmentMode.
         */
        private const val ACTION_SELECT_GROUP = 14
    }
}
