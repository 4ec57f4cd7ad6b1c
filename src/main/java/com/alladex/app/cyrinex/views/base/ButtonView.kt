/*
 * Implements a row button that inflates either a compact or a normal layout and keeps references
 * to the child views it finds. Views that exist only in the other layout stay null. Each
 * constructor sets compact (the XML one also sets altLayout) before inflateLayout runs, then
 * applies text and icon, because the layout choice is fixed at inflation. The setters show or hide
 * children based on content: empty text hides the title, a null drawable hides an icon, and a zero
 * count hides the badge. The layout helpers replace child LayoutParams outright, so the latest
 * call decides a child's size and margins. Background and enabled state go to the inner container.
 */
package com.alladex.app.cyrinex.views.base

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.attach.AppUtils
import app.chat.handlers.MultiClickListener
import app.image.ResourceAttrs
import app.widgets.ConfirmDialogView
import colors.colorStateList
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import drawables.DrawableFactory
import tint.TintUtils

class ButtonView : LinearLayout {

    /**
     * Found by R.id.container in whichever layout was inflated. setBackground, setEnabled and
     * isEnabled use it when it is set, and fall back to this view while it is null.
     */
    var container: ViewGroup? = null
    var titleText: TextView? = null
    private var subText: TextView? = null
    private var leftIcon: AppCompatImageView? = null // Icon для обычного или совмещенного режима
    private var rightIcon: AppCompatImageView? = null // Icon справа
    /** The right icon, which the mode picker turns to show whether its list is open. */
    val rightIconView: AppCompatImageView?
        get() = rightIcon
    private var countText: TextView? = null
    private var errorText: TextView? = null
    /**
     * Must be set before inflateLayout. Later methods branch on it and expect the views of the
     * matching layout to have been cached.
     */
    var compact = false
    /**
     * Set only from XML. It makes leftIcon refer to the rightImage view instead of leftImage.
     */
    private var altLayout = false

    private var bigIcon: AppCompatImageView? = null // Icon для Compact режима
    private var rightContainer: LinearLayout? = null // для compact режима

    private var leadingContainer: LinearLayout? = null // container for small icon
    private var smallIcon: AppCompatImageView? = null
    private var contentLayout: LinearLayout? = null // text content layout

    var value = DEFAULT_MODE
    /**
     * Works with pendingHide to record a confirm dialog shown in place of the container.
     * dismissPending acts only when both are set.
     */
    var pendingTask: ConfirmDialogView? = null
    var pendingHide = false

    /**
     * Tints leftIcon and rightIcon with text_secondary; the mode-specific icons are left alone
     * because applyToActions is false. Then replaces any click listener with a MultiClickListener
     * bound to this view, the reason and the URL.
     */
    fun setLink(reason: String, goUrl: String) {
        applyIconTint(R.color.text_secondary, false)
        setOnClickListener(MultiClickListener(this, reason, goUrl, 5))
    }

    /**
     * Assigns compact before inflateLayout so the matching layout is inflated. setText runs before
     * setIcon, and in compact mode setText already resizes leftIcon through updateTextVisibility.
     */
    constructor(context: Context, drawable: Drawable?, text: String, compact: Boolean) : super(context) {
        this.compact = compact
        inflateLayout()
        setText(text)
        setIcon(drawable)
    }

    /**
     * Always uses the normal layout, since compact keeps its default of false. The drawable is
     * resolved through the app's resource helper.
     */
    constructor(iconId: Int, context: Context, text: String) : super(context) {
        inflateLayout()
        val drawable = SpacesChatsApp.resHelper.getDrawable(iconId)
        setText(text)
        setIcon(drawable)
    }

    /**
     * Always compact. A null text hides the title.
     */
    constructor(context: Context?, iconId: Int, text: String?, mode: Int) : super(context) {
        this.compact = true
        inflateLayout()
        setText(text)
        setIcon(SpacesChatsApp.resHelper.getDrawable(iconId))
    }

    /**
     * Reports a baseline so this view lines up in baseline-aligned parents. It adds the title's
     * own baseline to the top margin of the view holding it: contentLayout in normal mode, or the
     * title itself in compact mode. A margin counts only when the params are MarginLayoutParams;
     * otherwise 0 is added. Example: a title baseline of 30 px plus a contentLayout topMargin of
     * 12 px gives 42. A missing title contributes 0.
     */
    override fun getBaseline(): Int {
        val baseOffset = titleText?.baseline ?: 0
        var offsetTop = 0
        if (!compact) {
            val layoutParams = contentLayout?.layoutParams
            offsetTop = ((if (layoutParams is ViewGroup.MarginLayoutParams) layoutParams else null)?.topMargin
                ?: 0)
        } else {
            val layoutParams = titleText?.layoutParams
            val topMargin = (if (layoutParams is ViewGroup.MarginLayoutParams) layoutParams else null)?.topMargin ?: 0
            offsetTop = (topMargin - AppUtils.dpToPxInt(0))
        }
        return baseOffset + offsetTop
    }

    /**
     * Attributes are read into locals first because the child views do not exist until
     * inflateLayout runs. compact and altLayout from XML decide which layout is inflated and which
     * view becomes leftIcon.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        var text: String = ""
        var subText: String? = ""
        var leftIcon: Drawable? = null
        var background: Drawable? = null
        if (attrs != null) {
            val typedArray =
                getContext().obtainStyledAttributes(attrs, R.styleable.ButtonView)
            // Attribute indices follow the order of R.styleable.ButtonView.
            this.compact = typedArray.getBoolean(4, false)
            this.altLayout = typedArray.getBoolean(5, false)
            text = typedArray.getString(3) ?: ""
            subText = typedArray.getString(2) ?: ""
            leftIcon = typedArray.getDrawable(1)
            background = typedArray.getDrawable(0)
            typedArray.recycle()
        }
        inflateLayout()
        // Applied after inflation, so the setBackground override sends it to the container rather
        // than to this view.
        background?.let { setBackground(it) }
        setText(text)
        setIcon(leftIcon)
        // An empty or missing subtext leaves the subtext view in its layout's default state.
        if (!TextUtils.isEmpty(subText)) {
            setSubText(subText)
        }
    }

    /**
     * The resource id is resolved to a drawable and set on the container. The container must
     * already be inflated, since it is asserted non-null.
     */
    fun setBackground(resource: Int) {
        container!!.background =
            SpacesChatsApp.resHelper.getDrawable(resource)
    }

    override fun setBackground(background: Drawable) {
        if (container != null) container!!.background = background else super.setBackground(background)
    }

    fun setIcon(resId: Int) {
        setIcon(SpacesChatsApp.resHelper.getDrawable(resId))
    }

    fun setRightIcon(resId: Int) {
        setRightIcon(SpacesChatsApp.resHelper.getDrawable(resId))
    }


    /**
     * Undoes a pending hide: detaches the dialog from its parent, drops the reference and shows
     * the container again. Does nothing unless both pendingHide and pendingTask are set.
     */
    fun dismissPending() {
        if (pendingHide && pendingTask != null) {
            AppUtils.removeFromParent(pendingTask!!)
            pendingTask = null
            container!!.visibility = VISIBLE
            pendingHide = false
        }
    }

    /**
     * Attaches the chosen layout to this view and caches its children. The compact layout supplies
     * bigIcon and rightContainer. The normal layout supplies leadingContainer, smallIcon,
     * countText, subText, contentLayout and errorText. Both layouts supply titleText, the icons
     * and the container.
     */
    fun inflateLayout() {
        val inflater = LayoutInflater.from(getContext())
        if (compact) {
            inflater.inflate(R.layout.layout_button_compact, this, true)
            this.bigIcon = findViewById(R.id.dataImage)
            this.rightContainer =
                findViewById(R.id.rightContainer)
        } else {
            inflater.inflate(R.layout.layout_button_normal, this, true)
            this.leadingContainer =
                findViewById(R.id.dataImage)
            this.smallIcon =
                findViewById(R.id.dataImageSmall)
            this.countText = findViewById(R.id.infoText)
            this.subText = findViewById(R.id.dataText)
            this.contentLayout =
                findViewById(R.id.contentLayout)
            this.errorText = findViewById(R.id.errorText)
        }

        this.titleText = findViewById(R.id.titleText)
        val altIsData = altLayout
        // With altLayout, leftIcon and rightIcon end up as the same rightImage view, so left and
        // right icon calls change one view. The chosen view is forced visible.
        this.leftIcon =
            (if (altIsData) findViewById<AppCompatImageView>(R.id.rightImage) else findViewById<AppCompatImageView>(
                R.id.leftImage
            )).apply { visibility = VISIBLE }
        this.rightIcon =
            findViewById(R.id.rightImage)
        this.container = findViewById(R.id.container)
    }

    @SuppressLint("SetTextI18n")
    fun setCount(count: Int) {
        if (!compact) {
            if (count > 0) {
                countText!!.text = count.toString()
                countText!!.visibility = VISIBLE
            } else {
                countText!!.visibility = GONE
            }
        }
    }

    /**
     * An empty string hides the error line. In compact mode errorText is null, so the call has no
     * visible effect.
     */
    fun setError(error: String) {
        if (error.isNotEmpty()) {
            errorText?.text = error
            errorText?.visibility = VISIBLE
        } else {
            errorText?.visibility = GONE
        }
    }

    fun getText(): CharSequence? {
        return titleText?.text
    }

    // The title as a property, for the callers that assign counts and captions to it.
    var text: CharSequence?
        @JvmName("textValue") get() = getText()
        @JvmName("assignText") set(value) = setText(value)

    /**
     * Null or empty text hides the title. In compact mode this also resets leftIcon's size and
     * margins through updateTextVisibility.
     */
    fun setText(text: CharSequence?) {
        titleText?.text = text
        updateTextVisibility(text)
    }

    /**
     * Only the normal layout has a subtext view. Null or empty text hides it.
     */
    fun setSubText(text: String?) {
        if (subText != null) {
            if (TextUtils.isEmpty(text)) {
                subText!!.visibility = GONE
            } else {
                subText!!.text = text
                subText!!.visibility = VISIBLE
            }
        }
    }

    /**
     * sz is a dimension resource id. The resolved value is applied in pixels so it is not scaled a
     * second time.
     */
    fun setTextSize(sz: Int) {
        titleText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpacesChatsApp.resHelper.getDimension2(sz))
    }

    /**
     * AppUtils.buildText turns the markup into styled text, with the title as its target. Empty
     * input keeps the old title text, but updateTextVisibility still hides the title.
     */
    fun setHtmlText(text: String?) {
        if (!TextUtils.isEmpty(text)) {
            val formatted = AppUtils.buildText(
                text!!,
                titleText,
                inline = false,
                onlyText = false
            )
            titleText?.text = formatted
        }
        updateTextVisibility(text)
    }

    /**
     * Changes both this view and the container. isEnabled then reports the container's state
     * whenever the container exists.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (container != null) {
            container!!.isEnabled = enabled
        }
    }

    override fun isEnabled(): Boolean {
        return container?.isEnabled ?: super.isEnabled()
    }

    /**
     * Replaces only the right padding of the normal-mode content. Does nothing in compact mode,
     * where contentLayout is null.
     */
    fun setRightPadding(px: Int) {
        if (contentLayout != null) {
            val left = contentLayout!!.paddingLeft
            val top = contentLayout!!.paddingTop
            val bottom = contentLayout!!.paddingBottom
            contentLayout!!.setPadding(left, top, px, bottom)
        }
    }

    /**
     * Colours leftIcon with an SRC_IN filter, so the icon keeps its shape and takes the resolved
     * colour. Then colours the title and, in normal mode, the count.
     */
    fun setTextColorUno(colorResId: Int) {
        leftIcon!!.setColorFilter(
            SpacesChatsApp.resHelper.getColor(colorResId),
            PorterDuff.Mode.SRC_IN
        )
        applyTextTint(colorResId, false)
    }

    // The text and count colour of this button (see the companion's applyTextColor).
    fun applyTextColor(color: Int) = applyTextColor(this, color)

    // applyTextTint under the name the mail message's full-text link colours its text by.
    fun setTextColorRes(colorResId: Int, clearBackgroundTint: Boolean) = applyTextTint(colorResId, clearBackgroundTint)

    /**
     * clearBackgroundTint removes a colour filter left on leftIcon, for example by
     * setTextColorUno, before the text colour is set. The count colour changes only in normal
     * mode, where countText exists.
     */
    fun applyTextTint(colorResId: Int, clearBackgroundTint: Boolean = false) {
        if (clearBackgroundTint) {
            leftIcon!!.colorFilter = null
        }
        titleText!!.setTextColor(SpacesChatsApp.resHelper.getColor(colorResId))
        if (!compact) {
            countText!!.setTextColor(SpacesChatsApp.resHelper.getColor(colorResId))
        }
    }

    /**
     * rightIcon, bigIcon and smallIcon are optional. Text and count colors follow the same color.
     */
    // applyIconTint under the name the new-message dialog colours its button by.
    fun setColorResource(colorResId: Int, applyToActions: Boolean) = applyIconTint(colorResId, applyToActions)

    /**
     * Tints leftIcon, and rightIcon if present, with the colour's state list. applyToActions also
     * tints bigIcon and smallIcon when they exist. Finishes through the companion's
     * applyTextColor, which colours the title and count and rebuilds the count background. Needs
     * SpacesChatsApp.instance to be set.
     */
    fun applyIconTint(colorResId: Int, applyToActions: Boolean) {
        TintUtils.applyTint(leftIcon!!, colorStateList(colorResId, SpacesChatsApp.instance!!))
        rightIcon?.let {
            TintUtils.applyTint(it, colorStateList(colorResId, SpacesChatsApp.instance!!))
        }
        if (applyToActions) {
            bigIcon?.let {
                TintUtils.applyTint(it, colorStateList(colorResId, SpacesChatsApp.instance!!))
            }
            smallIcon?.let {
                TintUtils.applyTint(it, colorStateList(colorResId, SpacesChatsApp.instance!!))
            }
        }
        TintUtils.applyTint(leftIcon!!, colorStateList(colorResId, SpacesChatsApp.instance!!))
        applyTextColor(this, colorResId)
    }

    /**
     * Shows bigIcon in compact mode, or the leading container in normal mode. Returns without
     * change when that view is missing.
     */
    fun showLeadingView() {
        val view: View? = if (compact) bigIcon else leadingContainer
        if (view == null) return
        view.visibility = VISIBLE
    }

    /**
     * A null drawable hides leftIcon without clearing its image, so the previous drawable stays
     * set.
     */
    fun setIcon(drawable: Drawable?) {
        if (drawable != null) {
            leftIcon!!.setImageDrawable(drawable)
            leftIcon!!.visibility = VISIBLE
        } else {
            leftIcon!!.visibility = GONE
        }
    }

    /**
     * Besides setting the image, gives rightIcon new params: both sides sized from image_icon_s24,
     * a 13 dp top margin and a 12 dp bottom margin. These replace whatever size an earlier call
     * had set.
     */
    fun setRightIcon(drawable: Drawable?) {
        if (drawable != null) {
            rightIcon!!.setImageDrawable(drawable)
            rightIcon!!.visibility = VISIBLE
        } else {
            rightIcon!!.visibility = GONE
        }
        val dp24 = SpacesChatsApp.resHelper.getDimension2(
            R.dimen.image_icon_s24
        ).toInt()
        val dp8 = SpacesChatsApp.resHelper.getDimension2(
            R.dimen.image_icon_s24
        ).toInt()
        val lp = LinearLayout.LayoutParams(dp24, dp8)
        lp.setMargins(AppUtils.dpToPxInt(0), AppUtils.dpToPxInt(13), 0, AppUtils.dpToPxInt(12))
        rightIcon!!.layoutParams = lp
    }

    /**
     * Shows an arrow marker. In compact mode it goes into bigIcon; in normal mode it goes into
     * smallIcon, and the leading container is made visible.
     */
    fun setDefaultIcon() {
        if (compact) {
            if (bigIcon != null) bigIcon!!.visibility = VISIBLE
            if (bigIcon != null) {
                bigIcon!!.setImageDrawable(SpacesChatsApp.resHelper.getDrawable(R.drawable.ic_arrow_right))
            }
        } else {
            if (leadingContainer != null) leadingContainer!!.visibility = VISIBLE
            if (smallIcon != null) {
                smallIcon!!.setImageDrawable(SpacesChatsApp.resHelper.getDrawable(R.drawable.ic_arrow_right))
            }
        }
    }

    /**
     * In compact mode, leftIcon's margins follow the title. With text, the left margin is 0 dp and
     * the right margin 8 dp, keeping the icon beside the text. Without text, both sides get 8 dp.
     * Vertical margins are 12 dp either way. In normal mode only the title's visibility changes.
     */
    fun updateTextVisibility(text: CharSequence?) {
        val empty = TextUtils.isEmpty(text)
        if (!empty) {
            titleText!!.visibility = VISIBLE
            if (compact) {
                val dp24 = SpacesChatsApp.resHelper.getDimension2(
                    R.dimen.image_icon_s24
                ).toInt()
                val dp8 = SpacesChatsApp.resHelper.getDimension2(
                    R.dimen.image_icon_s24
                ).toInt()
                val lp = LinearLayout.LayoutParams(dp24, dp8)
                lp.setMargins(
                    AppUtils.dpToPxInt(0),
                    AppUtils.dpToPxInt(12),
                    AppUtils.dpToPxInt(8),
                    AppUtils.dpToPxInt(12)
                )
                leftIcon!!.layoutParams = lp
            }
        } else {
            titleText!!.visibility = GONE
            if (compact) {
                val dp24 = SpacesChatsApp.resHelper.getDimension2(
                    R.dimen.image_icon_s24
                ).toInt()
                val dp8 = SpacesChatsApp.resHelper.getDimension2(
                    R.dimen.image_icon_s24
                ).toInt()
                val lp = LinearLayout.LayoutParams(dp24, dp8)
                lp.setMargins(
                    AppUtils.dpToPxInt(8),
                    AppUtils.dpToPxInt(12),
                    AppUtils.dpToPxInt(8),
                    AppUtils.dpToPxInt(12)
                )
                leftIcon!!.layoutParams = lp
            }
        }
    }

    /**
     * In compact mode, the title gets 5 dp top and 6 dp bottom margins. bigIcon becomes an
     * icon_big square with 8 dp top, bottom and left margins. Both small icons become 12 dp
     * squares with 12 dp vertical margins. In normal mode, content and icon get 6 dp vertical
     * margins, and hasImage decides where the 8 dp gap goes: false puts it left of the content and
     * the icon, true puts it right of the icon.
     */
    fun applyMargins(hasImage: Boolean) {
        if (compact) {
            if (titleText != null) {
                // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height.
                val t = LinearLayout.LayoutParams(-2, -2)
                t.topMargin = AppUtils.dpToPxInt(5)
                t.bottomMargin = AppUtils.dpToPxInt(6)
                titleText!!.layoutParams = t
            }
            val iconSize =
                SpacesChatsApp.resHelper.getDimension2(
                    R.dimen.icon_big
                )
                    .toInt()
            if (bigIcon != null) {
                val lp = LinearLayout.LayoutParams(iconSize, iconSize)
                lp.topMargin = AppUtils.dpToPxInt(8)
                lp.bottomMargin = AppUtils.dpToPxInt(8)
                lp.leftMargin = AppUtils.dpToPxInt(8)
                bigIcon!!.layoutParams = lp
            }

            val d12 = AppUtils.dpToPxInt(12)
            val d0 = AppUtils.dpToPxInt(12)
            val p = LinearLayout.LayoutParams(d12, d0)
            p.setMargins(AppUtils.dpToPxInt(0), AppUtils.dpToPxInt(12), 0, AppUtils.dpToPxInt(12))
            if (rightIcon != null) rightIcon!!.layoutParams = p
            if (leftIcon != null) leftIcon!!.layoutParams = p
        } else {
            if (contentLayout != null) {
                val contentParams = LinearLayout.LayoutParams(-2, -2)
                contentParams.topMargin = AppUtils.dpToPxInt(6)
                contentParams.bottomMargin = AppUtils.dpToPxInt(6)
                if (!hasImage) contentParams.leftMargin =
                    AppUtils.dpToPxInt(8)
                contentLayout!!.layoutParams = contentParams
            }
            val iconSize =
                SpacesChatsApp.resHelper.getDimension2(
                    R.dimen.image_icon_s24
                )
                    .toInt()
            if (leftIcon != null) {
                val iconParams = LinearLayout.LayoutParams(iconSize, iconSize)
                iconParams.topMargin = AppUtils.dpToPxInt(6)
                iconParams.bottomMargin = AppUtils.dpToPxInt(6)
                if (!hasImage) {
                    iconParams.leftMargin = AppUtils.dpToPxInt(8)
                } else {
                    iconParams.rightMargin = AppUtils.dpToPxInt(8)
                }
                leftIcon!!.layoutParams = iconParams
            }
        }
    }


    // The leading icon, which link rows resize when a subtext shows under the label.
    val iconView: AppCompatImageView? get() = leftIcon

    // Link rows built in code start from the default layout of their mode.
    fun applyDefaultStyle() = resetLayout()

    // The same default layout under the name the mail message's full-text link styles itself by.
    fun applyStyle() = resetLayout()

    /**
     * Restores plain params without vertical margins. In compact mode the title wraps its content,
     * leftIcon becomes an image_icon_s24 square, and rightContainer gets RelativeLayout params
     * centred in its parent. In normal mode, content and icon get an 8 dp left margin. This
     * overrides what applyMargins set.
     */
    fun resetLayout() {
        val iconSize =
            SpacesChatsApp.resHelper.getDimension2(
                R.dimen.image_icon_s24
            )
                .toInt()
        if (compact) {
            if (titleText != null) {
                titleText!!.layoutParams = LinearLayout.LayoutParams(-2, -2)
            }
            if (leftIcon != null) {
                leftIcon!!.layoutParams = LinearLayout.LayoutParams(iconSize, iconSize)
            }
            if (rightContainer != null) {
                val p = RelativeLayout.LayoutParams(-2, -2)
                p.addRule(RelativeLayout.CENTER_IN_PARENT)
                rightContainer!!.layoutParams = p
            }
        } else {
            if (contentLayout != null) {
                val cp = LinearLayout.LayoutParams(-2, -2)
                cp.leftMargin = AppUtils.dpToPxInt(8)
                contentLayout!!.layoutParams = cp
            }
            if (leftIcon != null) {
                val ip = LinearLayout.LayoutParams(iconSize, iconSize)
                ip.leftMargin = AppUtils.dpToPxInt(8)
                leftIcon!!.layoutParams = ip
            }
        }
    }

    companion object {

        /**
         * Initial value of the value field.
         */
        const val DEFAULT_MODE = 0

        /**
         * Sets a colour state list on the title. In normal mode it also sets one on the count text
         * and gives the count a background built from the same colour resource. Requires titleText
         * to be non-null.
         */
        fun applyTextColor(btn: ButtonView, color: Int) {
            btn.titleText!!.setTextColor(
                colorStateList(color, SpacesChatsApp.instance!!)
            )
            if (!btn.compact) {
                btn.countText!!.setTextColor(
                    colorStateList(color, SpacesChatsApp.instance!!)
                )
                btn.countText!!.background = DrawableFactory.createBackground(color)
            }
        }
    }
}
