/*
 * Turns whatever layout params a RecyclerView child arrives with into flexbox params, and gives
 * each one the same fixed item defaults. The protected constructor passes a null context and
 * attribute set, with zero style values, to FlexboxLayoutManager.
 */
package com.alladex.app.cyrinex.classes

import com.google.android.flexbox.FlexboxLayoutManager.LayoutParams as FlexLayoutParams
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager

internal class RealFlexboxLayoutManager
protected constructor() : FlexboxLayoutManager(null, null, 0, 0) {

    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): RecyclerView.LayoutParams {
        // RecyclerView.LayoutParams is a MarginLayoutParams, so it must be tested first to reach
        // its own constructor. Each branch then sets the same values: the item does not grow but
        // may shrink, alignSelf -1 means auto, flexBasisPercent -1 means unset, and size is capped
        // at 0xFFFFFF (16777215 px).
        return when (lp) {
            is RecyclerView.LayoutParams -> {
                val flp = FlexLayoutParams(lp)
                flp.flexGrow = 0f
                flp.flexShrink = 1f
                flp.alignSelf = -1
                flp.flexBasisPercent = -1.0f
                flp.maxWidth = 0xFFFFFF
                flp.maxHeight = 0xFFFFFF
                flp
            }
            is ViewGroup.MarginLayoutParams -> {
                val flp = FlexLayoutParams(lp)
                flp.flexGrow = 0f
                flp.flexShrink = 1f
                flp.alignSelf = -1
                flp.flexBasisPercent = -1.0f
                flp.maxWidth = 0xFFFFFF
                flp.maxHeight = 0xFFFFFF
                flp
            }
            else -> {
                val flp = FlexLayoutParams(lp)
                flp.flexGrow = 0f
                flp.flexShrink = 1f
                flp.alignSelf = -1
                flp.flexBasisPercent = -1.0f
                flp.maxWidth = 0xFFFFFF
                flp.maxHeight = 0xFFFFFF
                flp
            }
        }
    }
}
