/*
 * Base list adapter over BaseModel items that reports stable ids from each item's outerId. On
 * every data change it rebuilds two lookup maps, one keyed by outerId and one by hashCode.
 */
package app.chat.callbacks

import android.content.Context
import android.util.Log
import android.util.SparseArray
import android.widget.BaseAdapter

import com.alladex.app.cyrinex.models.base.BaseModel

abstract class ModelListAdapter(val context: Context, val items: ArrayList<BaseModel>) : BaseAdapter() {

    val observers: ArrayList<Any> = ArrayList()

    /**
     * Both maps are emptied and refilled in notifyDataSetChanged, so they match items only after
     * that call. For a duplicate key, the later item in the list wins.
     */
    val idToModel = SparseArray<BaseModel>()
    val hashToModel = SparseArray<BaseModel>()

    /**
     * Returns null instead of throwing for negative or too-large positions.
     */
    final override fun getItem(position: Int): BaseModel? {
        return if (position < 0 || items.isEmpty() || items.size <= position) {
            null
        } else items[position]
    }

    final override fun getCount(): Int = items.size

    final override fun getItemId(position: Int): Long {
        val model = getItem(position)
        // Out-of-range positions or a null outerId throw NullPointerException here, because
        // getItem returns null for them.
        return model!!.outerId!!.toLong()
    }

    final override fun hasStableIds(): Boolean {
        return true
    }

    final override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        Log.i("ADAPTER", "notifyDataSetChanged " + this.javaClass.name)
        val idMap = idToModel
        idMap.clear()
        val hashMap = hashToModel
        hashMap.clear()
        for (m in items) {
            idMap.put(m.outerId!!, m)
            hashMap.put(m.hashCode(), m)
        }
        for (obs in observers) {
        }
    }
}
