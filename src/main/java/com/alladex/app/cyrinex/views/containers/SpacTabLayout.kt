/*
 * Wraps a TabLayout inflated from either a default layout or a caller-given layout resource. It
 * exposes the tab strip for setup, along with setters for text color and tab mode. The inflated
 * layout must contain a CustomTabLayout with id spac_tabLayout. CustomTabLayout gives every tab at
 * least an equal share of the screen width.
 */
package com.alladex.app.cyrinex.views.containers

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import colors.createColorStateList
import com.google.android.material.tabs.TabLayout
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import androidx.appcompat.view.ContextThemeWrapper

class SpacTabLayout : LinearLayout{

    /**
     * Null means the default layout was used; getLayout returns the value exactly as given.
     */
    private val layoutRes: Int?
    private var tabLayout: CustomTabLayout? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        layoutRes = null
        inflateLayout()
    }

    constructor(context: ContextThemeWrapper?, layoutRes: Int?): super(context) {
        this.layoutRes = layoutRes
        inflateLayout()
    }

    private fun inflateLayout(){
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(layoutRes ?: R.layout.spac_tab_layout, this, true)
        // If the id is missing, tabLayout stays null. The setters then do nothing, while getTabs
        // and tabs throw.
        tabLayout = findViewById(R.id.spac_tabLayout)
    }

    fun setTabTextColor(color: Int) {
        tabLayout?.setTabTextColors(createColorStateList(color, SpacesChatsApp.instance!!))
    }

    fun getLayout(): Int? = layoutRes

    fun getTabs(): TabLayout = tabLayout!!

    // The tab strip as a property, for the adapters that build their tabs on it.
    val tabs: TabLayout
        @JvmName("tabsValue") get() = tabLayout!!

    fun setTabMode(mode: Int){
        tabLayout?.tabMode = mode
    }



    class CustomTabLayout: TabLayout {
        constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // The first child is the strip that holds the tab views.
            val tabLayout = getChildAt(0) as ViewGroup
            val tabCount = tabLayout.childCount
            if (tabCount != 0) {
                // Each tab gets at least the screen width divided by the tab count; for example,
                // 1080 px over 3 tabs gives 360 px. It is only a minimum, so wider labels still
                // grow, and it is set before super.onMeasure so this pass uses it.
                val size = context.resources.displayMetrics.widthPixels/tabCount
                for (i in 0 until tabCount){
                    val tabChild = tabLayout.getChildAt(i)
                    tabChild.minimumWidth = size
                }
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }


}
