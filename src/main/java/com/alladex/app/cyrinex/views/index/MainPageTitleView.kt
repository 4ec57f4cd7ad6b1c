/*
 * Shows a section title inside a pressable container, with an optional action button beside it.
 * The constructor inflates the layout, styles the button and reads the initial title from the
 * view's XML attributes before passing it to setTitle. setTitle and setTitleWithIcon each rework
 * the title's RelativeLayout rules: centered in the parent, or aligned left and vertically
 * centered when the button is shown. enableButton lets static callers turn the button on.
 */
package com.alladex.app.cyrinex.views.index

import app.chat.handlers.ClickDispatcher
import kotlin.Function0 as NoArgAction
import listeners.AppLog

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView

import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.views.base.ButtonView

import drawables.DrawableFactory

import app.image.ResourceAttrs

class MainPageTitleView : RelativeLayout {
    private val titleView: TextView
    private val actionButton: ButtonView

    constructor(
        context: Context, attrs: AttributeSet?
    ) : super(
        context, attrs
    ) {
        LayoutInflater.from(context).inflate(R.layout.view_title, this, true)
        var layout =
            findViewById<RelativeLayout>(R.id.container)
        layout!!.background = DrawableFactory.createStateDrawable(
            R.color.lists_background,
            R.color.lists_background_pressed
        )
        titleView = findViewById(R.id.title_view)
        actionButton = findViewById(R.id.button_view)
        actionButton.background = DrawableFactory.createStateDrawable(
            R.color.lists_background,
            R.color.lists_background_pressed
        )
        // A blue tint with bold, all-caps text gives the default button look; setTitleWithIcon
        // retints the button when an icon is passed.
        actionButton.applyIconTint(R.color.blue, true)
        actionButton.titleText?.isAllCaps = true
        actionButton.titleText!!.setTypeface(actionButton.titleText!!.getTypeface(), Typeface.BOLD)
        actionButton.applyMargins(false)
        // The title stays empty when attrs is null or the attribute is unset; the typed array is
        // recycled after index 0 is read.
        var title = ""
        if (attrs != null) {
            val a =
                context.obtainStyledAttributes(attrs, ResourceAttrs.titleAttrs)
            val value = a.getString(0)
            if (value != null) title = value
            a.recycle()
        }
        setTitle(title)
    }

    /**
     * Each branch rewrites the title's layout params and assigns them back so the RelativeLayout
     * applies the changed rules, and it sets the button's visibility to match.
     */
    fun setTitle(title: String) {
        titleView!!.text = title
        if (!TextUtils.isEmpty(null)) {
            var lp = titleView
                .layoutParams as LayoutParams
            lp!!.removeRule(CENTER_IN_PARENT)
            lp.addRule(CENTER_VERTICAL)
            lp.addRule(ALIGN_PARENT_LEFT)
            titleView.layoutParams = lp
            actionButton!!.showLeadingView()
            actionButton.visibility = VISIBLE
            actionButton.setOnClickListener(AppLog())
        } else {
            var lp = titleView
                .layoutParams as LayoutParams
            // Centering and the left and vertical rules are kept apart, so the opposite rules are
            // removed before the params are reassigned.
            lp!!.addRule(CENTER_IN_PARENT)
            lp.removeRule(CENTER_VERTICAL)
            lp.removeRule(ALIGN_PARENT_LEFT)
            titleView.layoutParams = lp
            actionButton!!.visibility = GONE
        }
    }

    /**
     * Always shows the button: a given icon replaces the button text and takes a dark blue tint,
     * otherwise the leading view shows; clicks go to a ClickDispatcher that holds this view and
     * value.
     */
    fun setTitleWithIcon(
        title: String, icon: Drawable?,
        value: NoArgAction<*>?
    ) {
        titleView!!.text = title
        var lp =
            titleView.layoutParams as LayoutParams
        lp!!.removeRule(CENTER_IN_PARENT)
        lp.addRule(CENTER_VERTICAL)
        lp.addRule(ALIGN_PARENT_LEFT)
        titleView.layoutParams = lp
        if (icon != null) {
            actionButton!!.setText("")
            actionButton.setIcon(icon)
            actionButton.applyIconTint(R.color.blue_dark, false)
        } else {
            actionButton!!.showLeadingView()
        }
        actionButton.visibility = VISIBLE
        actionButton.setOnClickListener(ClickDispatcher(this, 29, value))
    }

    companion object {
        /**
         * Static so that Java callers can pass the view in; it only enables the button and changes
         * nothing else.
         */
        @JvmStatic
        fun enableButton(view: MainPageTitleView) {
            view.actionButton.setEnabled(true)
        }
    }
}
