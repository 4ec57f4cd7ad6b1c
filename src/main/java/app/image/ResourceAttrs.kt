package app.image

import com.alladex.app.cyrinex.R

/**
 * The styleable arrays of the project's own views (res/values/attrs.xml), under the names their
 * constructors read them by; each view's attribute indices follow its own declare-styleable.
 */
object ResourceAttrs {
    @JvmField val corneredImageView: IntArray = R.styleable.CorneredImageView
    @JvmField val roundCountView: IntArray = R.styleable.RoundCountView
    @JvmField val rightRadioButton: IntArray = R.styleable.RightRadioButton
    @JvmField val switchView: IntArray = R.styleable.SwitchView
    @JvmField val titleAttrs: IntArray = R.styleable.MainPageTitleView
}
