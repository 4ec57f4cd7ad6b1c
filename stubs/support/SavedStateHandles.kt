// Stand-in for lifecycle's internal SavedStateHandlesVM and its factory (the view model that holds
// the SavedStateHandles of one owner by key), which app.chat.ui.TextareaDeferredAction (kind 13)
// asks ViewModelProvider for; ViewModelProviderImpl is the real ViewModelProvider.
package support

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

typealias ViewModelProviderImpl = ViewModelProvider

class SavedStateHandlesVM : ViewModel() {
    @JvmField val handles: MutableMap<String, SavedStateHandle> = LinkedHashMap()
}

class SavedStateHandlesFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SavedStateHandlesVM() as T
}
