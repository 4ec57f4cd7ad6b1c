package app.chat.async

import com.alladex.app.cyrinex.models.base.SortedModel

/** Adds each model a list adapter walks over to the given list (PagedRecyclerAdapter.forEachModel). */
class ModelCollector(@JvmField val list: ArrayList<Any?>) : Function1<SortedModel, Any?> {
    override fun invoke(model: SortedModel): Any? {
        list.add(model)
        return Unit
    }
}
