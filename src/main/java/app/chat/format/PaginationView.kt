/*
 * Inflates pagination_view and wires its controls: a toggle, prev and next buttons, a row of
 * numbered page buttons, and a page input with a go button. Each is bound to a
 * PaginationClickListener or PageClickListener that reads model and fragment back from this view.
 * setModel must run before any click, because the listeners dereference model. disableButtons
 * locks every control and hides the number row until the next setModel rebuilds the buttons and
 * re-enables prev, next and go; setModel does not unhide the controls itself.
 */
package app.chat.format

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import app.attach.AppUtils as ScreenUtils
import app.chat.ui.PaginatedListFragment
import app.chats.async.PageClickListener
import drawables.DrawableFactory
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.PaginationModel
import com.alladex.app.cyrinex.views.base.ButtonView
import java.lang.ref.WeakReference

class PaginationView(context: Context) : LinearLayout(context) {
    val pageNumbers: LinearLayout
    val extras: LinearLayout
    val toggleButton: ButtonView
    val prevButton: ButtonView
    val nextButton: ButtonView
    val pageInput: EditText
    val goButton: ButtonView
    /**
     * Public field so listeners and tasks can read it directly; it is null until setModel.
     */
    @JvmField
    var model: PaginationModel? = null

    /**
     * Rebuilds the numbered row from scratch on every call and replaces the input filter with one
     * bounded by the new lastPage.
     */
    fun setModel(model: PaginationModel) {
        this.model = model
        prevButton.setEnabled(true)
        nextButton.setEnabled(true)
        goButton.setEnabled(true)
        toggleButton.setText(model.countString)
        val pageNumbers = pageNumbers
        pageNumbers.removeAllViews()
        // Throws if the model has no numbered links; each entry is cast to NumberedLinkModel.
        val links = model.numberedLinks!!
        var count = 0
        for (pageLink2 in links) {
            val pageLink = pageLink2 as PaginationModel.NumberedLinkModel
            val count2 = count + 1
            val button = ButtonView(
                context, null, pageLink.name!!, DEFAULT_VALUE
            )
            button.applyIconTint(2131099880, false)

            val layoutParams = LinearLayout.LayoutParams(
                0,
                -2
            )
            layoutParams.weight = 1.0f
            button.layoutParams = layoutParams
            // A name that is not a number leaves num at 0, so that button gets neither a
            // background nor a listener.
            var num = 0
            try {
                num = Integer.parseInt(pageLink.name!!)
            } catch (e: NumberFormatException) {
            }

            // only numeric links inside the page range get a background
            if (num > 0 && num <= model.lastPage) {
                val background: Drawable

                // Pages other than the current one get a PageClickListener and a pressed/normal
                // background; the current page gets a single background with true as the last
                // argument and no listener, so tapping it does nothing.
                if (num != model.currentPage) {
                    button.setOnClickListener(
                        PageClickListener(
                            this,
                            num,
                            4
                        )
                    )
                    // z is true for every link but the last; with 5 links, count 4 gives false, so
                    // 0 is passed as the fifth argument.
                    val z = count != model.numberedLinks!!.size - 1


                    val stateListDrawable = StateListDrawable()
                    // StateListDrawable uses the first state set that matches, so the pressed
                    // entry must come before the empty default set, which matches everything.
                    stateListDrawable.addState(
                        intArrayOf(android.R.attr.state_pressed),
                        DrawableFactory.createBackground(
                            2131099741,
                            2131099742,
                            0,
                            0,
                            if (z) 1 else 0,
                            1,
                            false
                        )
                    )
                    stateListDrawable.addState(
                        intArrayOf(),
                        DrawableFactory.createBackground(
                            2131099741,
                            2131099765,
                            0,
                            0,
                            if (z) 1 else 0,
                            1,
                            false
                        )
                    )
                    background = stateListDrawable
                } else {
                    background = DrawableFactory.createBackground(
                        2131100625,
                        2131099742,
                        0,
                        0,
                        if (count != model.numberedLinks!!.size - 1) 1 else 0,
                        1,
                        true
                    )
                }

                @Suppress("DEPRECATION")
                button.setBackground(background)
            }
            pageNumbers.addView(button)
            // Each separator is added as its own equal-weight button right after its link, with no
            // click listener.
            if (!TextUtils.isEmpty(pageLink.separator)) {
                val button2 = ButtonView(
                    context, null, pageLink.separator!!, DEFAULT_VALUE
                )

                button2.applyIconTint(2131099747, false)
                val layoutParams2 = LinearLayout.LayoutParams(
                    0,
                    -2
                )
                layoutParams2.weight = 1.0f
                button2.layoutParams = layoutParams2
                @Suppress("DEPRECATION")
                button2.setBackground(
                    DrawableFactory.createBackground(
                        2131099741,
                        2131099765,
                        0,
                        0,
                        1,
                        1,
                        false
                    )
                )
                pageNumbers.addView(button2)
            }
            count = count2
        }
        val lastPage = model.lastPage
        val rangeFilter = PageRangeFilter()
        // With lastPage 12, typing 1 is accepted, but adding 3 would give 13 and is rejected, and
        // a leading 0 is rejected as below 1.
        rangeFilter.min = MINIMUM_VALUE
        rangeFilter.max = lastPage
        val arrayOfInputFilter = arrayOf<InputFilter?>(rangeFilter)

        // setFilters replaces the whole filter array, so the range from an earlier model does not
        // remain.
        pageInput.setFilters(arrayOfInputFilter)
    }

    /**
     * Held weakly so this view does not keep the fragment alive; every task checks get() for null
     * before dispatching.
     */
    var fragment: WeakReference<PaginatedListFragment> =
        WeakReference(null)

    init {
        // attachToRoot true adds the layout's children to this view, which the findViewById calls
        // below depend on.
        LayoutInflater.from(context).inflate(R.layout.pagination_view, this, true)
        pageNumbers = findViewById(R.id.pageNumbers)
        extras = findViewById(R.id.extras)
        toggleButton = findViewById(R.id.toggle_button)
        toggleButton.applyIconTint(2131099880, false)
        toggleButton.setOnClickListener(
            PaginationClickListener(
                this,
                0
            )
        )
        prevButton = findViewById(R.id.prev_button)
        prevButton.applyIconTint(2131099747, false)
        prevButton.setOnClickListener(
            PaginationClickListener(
                this,
                1
            )
        )
        nextButton = findViewById(R.id.next_button)
        nextButton.applyIconTint(2131099747, false)
        nextButton.setOnClickListener(
            PaginationClickListener(
                this,
                2
            )
        )
        pageInput = findViewById(R.id.page_input)
        val findViewById3 = findViewById<ButtonView>(R.id.buttom_view_1)
        findViewById3.setTextColorUno(2131099765)
        findViewById3.setTextSize(2131166073)
        val buttonLabel = findViewById3.titleText
        buttonLabel?.setAllCaps(true)
        // In compact mode the title gets new wrap-content params with 12dp top and 10dp bottom
        // margins, replacing its old ones.
        if (findViewById3.compact) {
            val titleText = findViewById3.titleText
            if (titleText != null) {

                val layoutParams3 = LinearLayout.LayoutParams(
                    -2,
                    -2
                )

                layoutParams3.topMargin = ScreenUtils.dpToPxInt(12)
                layoutParams3.bottomMargin = ScreenUtils.dpToPxInt(10)

                titleText.layoutParams = layoutParams3
            }
        }
        // Throws if the go button has no title view; the typeface call keeps the current family
        // and makes it bold.
        val buttonLabel2 = findViewById3.titleText!!
        val buttonLabel3 = findViewById3.titleText!!

        buttonLabel2.setTypeface(
            buttonLabel3.getTypeface(),
            Typeface.BOLD
        )
        findViewById3.setOnClickListener(PaginationClickListener(this, 3))
        goButton = findViewById3
    }

    /**
     * Disables every child of the number row, separators included; these stay disabled until
     * setModel replaces them.
     */
    fun disableButtons() {
        prevButton.setEnabled(false)
        nextButton.setEnabled(false)
        goButton.setEnabled(false)
        val numberedButtons = pageNumbers
        val numChildren = numberedButtons.childCount
        var i = 0
        while (i < numChildren) {
            numberedButtons.getChildAt(i).isEnabled = false
            i++
        }
        setControlsHidden(true)
    }

    fun setControlsHidden(hidden: Boolean) {
        // 8 is View.GONE and 0 is View.VISIBLE, so hidden controls take no space.
        pageNumbers.visibility = if (hidden) 8 else 0
        extras.visibility = if (hidden) 8 else 0
        toggleButton.setIcon(if (hidden) 2131231066 else 2131231069)
    }

    fun setFragment(fragment: PaginatedListFragment) {
        this.fragment = WeakReference(fragment)
    }

    companion object {
        private const val MINIMUM_VALUE = 1
        /**
         * Passed as the fourth ButtonView argument for every numbered and separator button.
         */
        internal const val DEFAULT_VALUE = true
    }
}
