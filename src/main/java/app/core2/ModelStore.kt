package app.core2

import android.util.SparseBooleanArray
import app.collections.SortedModelList
import com.alladex.app.cyrinex.models.base.SortedModel

/**
 * The models of a paged list adapter: the sorted list that drives the rows, and a flag per model
 * hashCode that says whether an equal model may already be in it.
 */
class ModelStore {
    lateinit var list: SortedModelList<SortedModel>
    lateinit var flags: SparseBooleanArray

    // The list under the name the fragments walk the models by.
    val items: SortedModelList<SortedModel>
        get() = list

    // The flags under the name the loaders clear them by.
    val selectedStates: SparseBooleanArray
        get() = flags

    // A run of changes the list reports to the adapter as one batch.
    fun beginUpdate() = list.beginBatchedUpdates()

    fun endUpdate() = list.endBatchedUpdates()

    fun removeItem(item: SortedModel) {
        flags.put(item.hashCode(), false)
        list.remove(item)
    }

    // The model whose outer id is id, or null.
    fun findById(id: Int): SortedModel? {
        for (i in 0 until list.size) {
            val model = list.get(i)
            if (model != null && model.getOuterId() == id) return model
        }
        return null
    }

    operator fun get(id: Int): SortedModel? = findById(id)
}
