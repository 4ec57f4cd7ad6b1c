/*
 * Renders an author line into one TextView: an optional prefix, the name markup and optional
 * trailing text, with an icon beside it. setModel chooses between two layouts. In the community
 * layout the community name is bold and a member name follows in parentheses in a lighter colour.
 * In the user layout the markup starts with an image tag for the user's icon and the name may be
 * followed by a grant. Both layouts go through buildText, and every span offset is counted against
 * that combined text; names become clickable through AuthorClickSpan only when the model has a
 * siteUrl.
 */
package com.alladex.app.cyrinex.views.author

import actions.NoArgAction

import spans.AuthorClickSpan

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.appcompat.widget.AppCompatImageView

import app.attach.AppUtils

import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.author.AuthorUserModel

import java.io.IOException

class AuthorUserView: LinearLayout {

    private val textView: TextView
    private val iconView: AppCompatImageView

    var clickAction: NoArgAction? = null

    // The inflated row that holds the icon and the name (view_author_user's root).
    val container: LinearLayout
        get() = getChildAt(0) as LinearLayout

    // Sets clickAction from any action of no arguments (the mail message's "reply to the author").
    @JvmName("assignClickAction")
    fun setClickAction(action: NoArgAction?) {
        clickAction = action
    }
    /**
     * When true, setModel adds no bold span to the name.
     */
    var noBold = false
    /**
     * Stays zero unless a colour came from XML attributes; while it is zero, setModel recolours
     * frozen users.
     */
    private var nameColor = 0
    /**
     * Holds the original text colours, saved on the first frozen model and restored, then cleared,
     * when a non-frozen model arrives.
     */
    private var colorBeforeFrozen: ColorStateList? = null

    constructor(context: Context): super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_author_user, this, true)

        textView = findViewById(R.id.author_user_text)
        iconView = findViewById(R.id.author_user_icon)
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_author_user, this, true)

        textView = findViewById(R.id.author_user_text)
        iconView = findViewById(R.id.author_user_icon)

        if (attrs != null) {
            // Index 0 of the AuthorTweet styleable is read as the name colour, falling back to
            // colorBlue; the array is recycled right after.
            val ta = context.obtainStyledAttributes(attrs, R.styleable.AuthorTweet)
            nameColor = ta.getColor(0, SpacesChatsApp.getColor(R.color.colorBlue))
            ta.recycle()

            textView.setTextColor(nameColor)
        }
    }

    fun setModel(model: AuthorUserModel) {
        // Link movement lets the AuthorClickSpan below receive taps; it is removed when there is
        // no siteUrl.
        if (!TextUtils.isEmpty(model.siteUrl)) {
            textView.movementMethod = LinkMovementMethod.getInstance()
        } else {
            textView.movementMethod = null
        }

        val html = StringBuilder()

        if (!TextUtils.isEmpty(model.commName)) {
            iconView.visibility = View.VISIBLE
            html.append(model.commName)
            if (!TextUtils.isEmpty(model.name)) {
                html.append(" (")
                html.append(model.name)
                html.append(")")
            }

            val text = buildText(model, html)
            // Skips the prefix and the space that buildText adds after it; e.g. prefix "by" gives
            // offset 3, so the bold span starts at the community name.
            val offset = if (!TextUtils.isEmpty(model.authorPrefix)) model.authorPrefix!!.length + 1 else 0
            if (!noBold) {
                text.setSpan(StyleSpan(Typeface.BOLD), offset, offset + model.commName!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // The community name itself is clickable only when there is no member name.
            if (TextUtils.isEmpty(model.name) && !TextUtils.isEmpty(model.siteUrl)) {
                text.setSpan(AuthorClickSpan(this, model, 0),
                    offset, offset + model.commName!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            if (!TextUtils.isEmpty(model.name)) {
                // Greys the " (name)" part, from the end of the community name to the end of the
                // markup; e.g. "Club (Ann)" colours offset+4 to offset+10.
                text.setSpan(ForegroundColorSpan(SpacesChatsApp.getColor(R.color.lightenedText)), offset + model.commName!!.length, offset + html.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            textView.text = text

            try {
                // use closes the asset stream; mutate keeps the colour filter from reaching other
                // drawables that share this one's state.
                val drawable = SpacesChatsApp.instance!!.assets
                    .open("sidebar/community_2x.png").use { Drawable.createFromStream(it, null) }!!.mutate()
                drawable.colorFilter = PorterDuffColorFilter(SpacesChatsApp.getColor(R.color.colorTextNormal), PorterDuff.Mode.SRC_ATOP)
                iconView.setImageDrawable(drawable)
            } catch (e: IOException) {
                Log.e("ERROR", "Bad icon in native item! $e")
            }
        } else {
            iconView.visibility = View.GONE

            // The name starts after the prefix, its space and two more characters; e.g. prefix
            // "by" gives 5, and no prefix gives 2.
            val start = if (!TextUtils.isEmpty(model.authorPrefix)) model.authorPrefix!!.length + 3 else 2

            // The icon goes in as an img tag inside the markup that AppUtils.buildText renders,
            // and the name follows after a no-break space.
            val imgText = "<img src=${model.icon} alt=\"(S)\" width=\"14\" height=\"14\" />"
            html.append(imgText)
                .append("\u00A0")
                .append(model.name)

            if (!TextUtils.isEmpty(model.grant)) {
                html.append("\u00A0")
                    .append(model.grant)
            }

            val text = buildText(model, html)

            // Bold and click spans cover only the name's length from start, so a trailing grant
            // stays unstyled.
            if (!noBold && !TextUtils.isEmpty(model.name)) {
                text.setSpan(StyleSpan(Typeface.BOLD), start, start + model.name!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            if (!TextUtils.isEmpty(model.siteUrl) && !TextUtils.isEmpty(model.name)) {
                text.setSpan(AuthorClickSpan(this, model, 1),
                    start, start + model.name!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            }

            textView.text = text

            // Strike-through is set or cleared on every call, so a view reused for an unblocked
            // model loses it.
            textView.paintFlags = if (model.isBlocked) {
                textView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                textView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }

            // Frozen colouring applies only when no XML colour was given.
            if (nameColor == 0) {
                if (model.isFrozen) {
                    // Saved only once, so a run of frozen models does not overwrite the original
                    // colours with the frozen colour.
                    if (colorBeforeFrozen == null) colorBeforeFrozen = textView.textColors
                    textView.setTextColor(SpacesChatsApp.getColor(R.color.user_partial_coloring))
                } else if (colorBeforeFrozen != null) {
                    textView.setTextColor(colorBeforeFrozen)
                    colorBeforeFrozen = null
                }
            }
        }
    }

    /**
     * Joins the prefix plus a space, the rendered markup, and a space plus authorAdditional,
     * leaving out empty parts; this is why setModel adds 1 to its offsets only when a prefix
     * exists.
     */
    private fun buildText(model: AuthorUserModel, html: StringBuilder): SpannableString {
        val prefix: CharSequence = if (!TextUtils.isEmpty(model.authorPrefix)) {
            TextUtils.concat(model.authorPrefix, " ")
        } else {
            ""
        }

        val additional: CharSequence = if (!TextUtils.isEmpty(model.authorAdditional)) {
            TextUtils.concat(" ", model.authorAdditional)
        } else ""

        return SpannableString(TextUtils.concat(prefix,
            AppUtils.buildText(html.toString(), textView, true, true, null as String?, 40), additional))
    }

    fun setColor(@ColorRes colorResId: Int) {
        // Overrides the colour for the whole text, including any colour from XML; frozen handling
        // still checks nameColor, not this colour.
        textView.setTextColor(SpacesChatsApp.getColor(colorResId))
    }

    fun setTextSize(@DimenRes dimenResId: Int) {
        // The dimension is passed with COMPLEX_UNIT_PX, so the value from getDimension2 is applied
        // as pixels without further scaling.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpacesChatsApp.getDimension2(dimenResId))
    }
}
