/*
 * A model whose view is an empty LinearLayout set to GONE, so it supplies a view to a list while
 * taking up no space.
 */
package com.alladex.app.cyrinex.models.base

import android.content.Context
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import creator.ModelCreator

class DummyViewModel : BaseModel() {

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun display(context: Context): View? {
        val dummy = LinearLayout(context)
        dummy.visibility = View.GONE
        return dummy
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
