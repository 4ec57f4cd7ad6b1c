package app.collections

import androidx.recyclerview.widget.SortedList

/**
 * androidx's SortedList as the list adapters hold it: the models kept in the order their callback
 * gives, with the size read as a property. The class is taken as the adapters hand it in, unbound.
 */
@Suppress("UNCHECKED_CAST")
open class SortedModelList<T>(klass: Class<*>, callback: SortedList.Callback<*>) :
    SortedList<T>(klass as Class<T>, callback as SortedList.Callback<T>) {

    val size: Int
        get() = size()

    val count: Int
        get() = size()
}
