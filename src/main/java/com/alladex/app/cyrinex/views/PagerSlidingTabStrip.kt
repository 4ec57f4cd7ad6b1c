/*
 * Draws a horizontally scrolling row of text tabs, one per ViewPager page, with a background, a
 * bottom underline, a sliding indicator and vertical dividers. setViewPager must be called first:
 * it requires an adapter, hooks pageListener to the pager and calls populateTabs, which builds the
 * tabs from the adapter's page titles. currentPosition, positionOffset and lastScrollPosition are
 * shared state. updateTabStyles colors the selected tab from them, onDraw places the indicator,
 * and scrollToChild scrolls the strip so the selected tab sits near the center. currentPosition
 * survives save and restore through TabStripSavedState.
 */
package com.alladex.app.cyrinex.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Parcelable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.chat.format.TabPageChangeListener
import app.chat.format.TabStripSavedState
import com.alladex.app.cyrinex.R
import java.util.Locale

/**
 * Tab Page compatible with ViewPager.
 */
class PagerSlidingTabStrip(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs, 0) {
    /**
     * The explicit JVM getter name stops the property's generated getter from clashing with the
     * getDelegatePageListener function below, which has the same JVM signature.
     */
    @get:JvmName("delegatePageListenerValue")
    var delegatePageListener: ViewPager.OnPageChangeListener? = null

    // The listener the strip's own page listener forwards each pager callback to.
    fun getDelegatePageListener(): ViewPager.OnPageChangeListener? = delegatePageListener

    @JvmField var viewPager: ViewPager? = null
    /**
     * Cached adapter count. Every styling and drawing loop is bounded by it, and onDraw and
     * scrollToChild do nothing while it is 0.
     */
    private var pageCount = 0

    /**
     * -0x99999a is the ARGB int 0xFF666666, an opaque grey. The two colors below are black at
     * alpha 0x1A, about 10% opacity.
     */
    private var indicatorColor = -0x99999a
    private var underlineColor = 0x1A000000
    private var dividerColor = 0x1A000000

    private var textAllCaps = true

    /**
     * These sizes start in dp (the text size in sp) and are converted to pixels in init, where
     * layout attributes may then replace them with pixel values.
     */
    private var scrollOffset = 52
    private var indicatorHeight = 8
    private var underlineHeight = 2
    private var dividerPadding = 12
    private var tabPaddingLeftRight = 24
    private var tabPaddingTopBottom = 4
    private var tabTextSize = 12
    var tabTextColor = -0x99999a
    val selectedTextColor = Color.WHITE
    private val tabTypefaceStyle = Typeface.BOLD

    /**
     * Background applied to every tab in updateTabStyles. The pstsTabBackground attribute can
     * replace it.
     */
    private var tabBackgroundResId = R.drawable.background_tab

    /**
     * When true, the tabs share the strip's width by equal weight instead of wrapping their text.
     */
    private var shouldExpand = false
    private var backgroundColor = 0

    val tabsContainer: LinearLayout
    private val rectPaint: Paint
    private val dividerPaint: Paint
    private val defaultTabLayoutParams: LinearLayout.LayoutParams

    private var currentLocale: Locale? = null

    init {
        // Stretches the tab container to at least the viewport width. setWillNotDraw(false)
        // enables onDraw, which a ViewGroup skips by default.
        isFillViewport = true
        setWillNotDraw(false)

        tabsContainer = LinearLayout(context)
        tabsContainer.orientation = LinearLayout.HORIZONTAL
        tabsContainer.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        addView(tabsContainer)

        val dm = resources.displayMetrics

        // Converts the dp defaults to pixels for this screen. At density 2.0, the 52 dp offset
        // becomes 104 px and the 8 dp indicator becomes 16 px.
        scrollOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset.toFloat(), dm).toInt()
        indicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, dm).toInt()
        underlineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, dm).toInt()
        dividerPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, dm).toInt()
        tabPaddingLeftRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, dm).toInt()
        tabPaddingTopBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, dm).toInt()
        val dividerWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, dm).toInt()
        // Text size uses sp, so it also follows the user's font scale.
        tabTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tabTextSize.toFloat(), dm).toInt()

        var a = context.obtainStyledAttributes(attrs, TEXT_ATTRS)
        a.recycle()

        // Each attribute falls back to the value just computed. Dimension attributes come back
        // already in pixels.
        a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip)
        backgroundColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsBackgroundColor, backgroundColor)
        indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor)
        underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor)
        dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor)
        indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight)
        underlineHeight = a.getDimensionPixelSize(
            R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight
        )
        dividerPadding = a.getDimensionPixelSize(
            R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dividerPadding
        )
        tabPaddingLeftRight = a.getDimensionPixelSize(
            R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPaddingLeftRight
        )
        tabPaddingTopBottom = a.getDimensionPixelSize(
            R.styleable.PagerSlidingTabStrip_pstsTabPaddingTopBottom, tabPaddingTopBottom
        )
        tabBackgroundResId = a.getResourceId(
            R.styleable.PagerSlidingTabStrip_pstsTabBackground, tabBackgroundResId
        )
        shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand)
        scrollOffset = a.getDimensionPixelSize(
            R.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset
        )
        textAllCaps = a.getBoolean(
            R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, textAllCaps
        )
        a.recycle()

        rectPaint = Paint()
        rectPaint.isAntiAlias = true
        rectPaint.style = Paint.Style.FILL

        dividerPaint = Paint()
        dividerPaint.isAntiAlias = true
        dividerPaint.strokeWidth = dividerWidth.toFloat()

        // Shared layout params for tabs that don't expand: the width wraps the text and the height
        // fills the strip.
        defaultTabLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f)

        if (this.currentLocale == null) {
            this.currentLocale = resources.configuration.locale
        }
        scrollOffset = (getWidth() * 0.5).toInt()
    }

    fun setViewPager(pager: ViewPager)
    {
        viewPager = pager
        // An adapter is required because populateTabs reads its count and page titles.
        if (pager.adapter == null) {
            throw IllegalStateException("ViewPager does not have adapter instance.")
        }
        // Routes the pager's page changes to pageListener, which is built from this strip.
        viewPager!!.setOnPageChangeListener( pageListener )
        populateTabs()
    }

    fun populateTabs() {
        val tabsContainer: LinearLayout = tabsContainer
        // Clearing first means a repeated call rebuilds the tabs instead of appending to them.
        tabsContainer.removeAllViews()
        pageCount = viewPager!!.adapter!!.count
        for (i in 0 until pageCount) {
            viewPager!!.adapter
            val title: CharSequence? = viewPager!!.adapter!!.getPageTitle(i)
            val tab = AnimatedTextView(context)
            tab.setText(title)
            tab.isFocusable = true
            tab.gravity = Gravity.CENTER

            tab.setSingleLine()

            // Each listener captures its own i, so tapping tab 2 smooth-scrolls the pager to page
            // 2.
            val tabClickListener = OnClickListener {
                viewPager!!.setCurrentItem(i, true)
            }
            tab.setOnClickListener(tabClickListener)
            tabsContainer.addView(tab)
        }
        updateTabStyles()
        updateScrollOffset()
        // Tab positions are known only after layout, so the first scroll waits for the next global
        // layout pass.
        viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removing itself first makes this listener fire once; otherwise every later
                    // layout would snap the strip back to the pager's page.
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // Syncs currentPosition with the pager's item, then jumps to that tab without
                    // animation.
                    currentPosition = viewPager!!.currentItem

                    scrollToChild(this@PagerSlidingTabStrip, currentPosition, false)
                }
            }
        )
    }

    fun updateScrollOffset() {
        // Half of the strip width minus the average tab width, so a tab of average width scrolled
        // to its left minus this offset ends up centered. Division binds tighter than subtraction.
        // Example: a width of 1080 and a 1200 px container with 4 tabs give 1200 / 4 = 300, then
        // (1080 - 300) * 0.5 = 390.
        scrollOffset = ((width - tabsContainer.width / tabsContainer.childCount) * 0.5).toInt()
    }

    /**
     * Resets every tab to the default style, then recolors the tab at currentPosition.
     * If currentPosition is not a valid tab index, no tab is recolored.
     */
    private fun updateTabStyles() {
        val tabsContainer: LinearLayout = tabsContainer
        for (i in 0 until pageCount) {
            val v: View = tabsContainer.getChildAt(i)
            // Every tab starts with the one shared defaultTabLayoutParams instance.
            v.setLayoutParams(defaultTabLayoutParams)
            v.setBackgroundResource(tabBackgroundResId)
            if (shouldExpand) {
                // With equal weights the width is spread evenly, so the padding is dropped and
                // weighted params replace the shared ones.
                v.setPadding(0, 0, 0, 0)
                v.setLayoutParams(
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1.0f
                    )
                )
            } else {
                v.setPadding(tabPaddingLeftRight, tabPaddingTopBottom, tabPaddingLeftRight, tabPaddingTopBottom)
            }
            if (v is TextView) {
                val tab = v
                // tabTextSize is already in pixels, hence COMPLEX_UNIT_PX.
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize.toFloat())
                tab.setTypeface(null, tabTypefaceStyle)
                tab.setTextColor(tabTextColor)
                // Only titles held as a plain String are capitalized here. Other CharSequence
                // types are left as they are.
                if (tab.text is String  && textAllCaps) {
                    tab.setAllCaps(true)
                }
            }
        }

        val tab = tabsContainer.getChildAt(currentPosition) as? TextView
        tab?.setTextColor(selectedTextColor)
    }

    /**
     * Setting either property restyles every tab at once.
     */
    var textColor: Int
        get() = tabTextColor
        set(textColor) {
            this.tabTextColor = textColor
            updateTabStyles()
        }
    /**
     * The value is in pixels, not sp, because updateTabStyles applies it with COMPLEX_UNIT_PX.
     */
    var textSize: Int
        get() = tabTextSize
        set(textSizePx) {
            this.tabTextSize = textSizePx
            updateTabStyles()
        }

    /**
     * onDraw treats this as the fraction of the move from currentPosition toward the next tab, and
     * slides the indicator by it. It is public so code outside the class can update it.
     */
    var positionOffset = 0f

    /**
     * Index of the selected tab. It drives the selected text color, the indicator and the scroll
     * target, and it is saved across recreation.
     */
    var currentPosition = 0
    /**
     * The last x that scrollToChild scrolled to. A call with the same target is skipped, so
     * repeated calls don't restart a scroll.
     */
    var lastScrollPosition = 0

    public override fun onRestoreInstanceState(state: Parcelable)
    {
        // The cast assumes the state came from onSaveInstanceState below; any other Parcelable
        // throws ClassCastException.
        val savedState: TabStripSavedState = state as TabStripSavedState
        super.onRestoreInstanceState(savedState.superState)
        currentPosition = savedState.page
        // Lays out and draws the strip again with the restored page.
        requestLayout()
    }

    public override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        // Wraps the parent's state so the restore path can hand superState back to the parent.
        val savedState = TabStripSavedState(superState)
        savedState.page = currentPosition
        return savedState
    }

    private val pageListener = TabPageChangeListener(this)

    companion object {
        private val TEXT_ATTRS = intArrayOf(
            android.R.attr.textSize, android.R.attr.textColor)

        // Scrolls the given strip horizontally to the tab at position. Tab 0 goes to its own left
        // edge, and later tabs are shifted left by scrollOffset so they land near the center.
        // Example: a tab left of 900 and an offset of 390 give scrollX 510. Once pageCount is
        // non-zero, position must be a valid child index, or getChildAt returns null.
        fun scrollToChild(vp: PagerSlidingTabStrip, position: Int, smooth: Boolean) {
            vp.apply {
                if (pageCount == 0 )
                    return
                var newScrollX = tabsContainer.getChildAt(position).left
                if (position > 0 ) {

                    // Recomputed on each call because the strip and tab widths may have changed
                    // since the last layout.
                    updateScrollOffset()
                    newScrollX -= scrollOffset
                }

                if (newScrollX != lastScrollPosition) {
                    lastScrollPosition = newScrollX
                    // smoothScrollTo animates the move; scrollTo jumps at once.
                    if (smooth) {
                        smoothScrollTo(newScrollX, 0)
                    } else {
                        scrollTo(newScrollX, 0)
                    }
                }
            }
        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (!shouldExpand) {
            // Posted so the scroll runs after the new size has been laid out and the tab positions
            // are current.
            post(Runnable {
                scrollToChild(this, currentPosition, false)
            })
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Only expanded tabs with a bounded width need the second measure pass.
        if (!shouldExpand || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            return
        }
        // Measures the container again at exactly the strip's measured width, so the weighted tabs
        // divide that width between them.
        val unspecifiedMeasureSpec = MeasureSpec.EXACTLY or measuredWidth
        tabsContainer.measure(unspecifiedMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Layout previews and a strip with no tabs draw nothing beyond the default.
        if (isInEditMode || pageCount == 0) {
            return
        }
        val height = height

        // draw background
        rectPaint.setColor(backgroundColor)
        // Fills the full container width, which can be wider than the visible area, so the
        // background scrolls with the tabs.
        canvas.drawRect( 0F, 0F, tabsContainer.width.toFloat(), height.toFloat(), rectPaint)

        // draw underline
        rectPaint.setColor(underlineColor)
        // A thin band across the bottom of the whole container.
        canvas.drawRect(
            0F, (getHeight() - underlineHeight).toFloat(),
            tabsContainer.width.toFloat(),
            height.toFloat(),
            rectPaint
        )

        rectPaint.setColor(indicatorColor)
        // default: line below current tab
        var currentTab = tabsContainer.getChildAt(currentPosition)
        var lineLeft = currentTab.left.toFloat()
        var lineRight = currentTab.right.toFloat()

        // there is a next tab, draw the line between current tab and next tab
        if (positionOffset > 0f && currentPosition < pageCount - 1) {
            val nextTab = tabsContainer.getChildAt(currentPosition + 1)
            val nextTabLeft = nextTab.left.toFloat()
            val nextTabRight = nextTab.right.toFloat()
            // Linear interpolation between the two tabs. With positionOffset 0.25, a current left
            // of 0 and a next left of 200, lineLeft = 0.25 * 200 + 0.75 * 0 = 50.
            lineLeft = positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft
            lineRight = positionOffset * nextTabRight + (1f - positionOffset) * lineRight
        }


        // A positive indicatorHeight draws a bar that tall at the bottom. 0 or less makes the
        // rectangle span the full height.
        canvas.drawRect(
            lineLeft,
            if ((indicatorHeight > 0)) (getHeight() - indicatorHeight).toFloat() else 0F,
            lineRight,
            height.toFloat(),
            rectPaint
        )

        // draw divider
        dividerPaint.setColor(dividerColor)
        // One divider at the right edge of every tab except the last, inset by dividerPadding at
        // the top and bottom.
        for (i in 0 until pageCount - 1) {
            currentTab = tabsContainer.getChildAt(i)
            canvas.drawLine(
                currentTab.right.toFloat(), dividerPadding.toFloat(), currentTab.right.toFloat(),
                (height - dividerPadding).toFloat(), dividerPaint
            )
        }
    }

}
