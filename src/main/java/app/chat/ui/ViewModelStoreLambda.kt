/*
 * Returns one of two values from an owner that is resolved lazily: the owner's viewModelStore or
 * its default creation extras, depending on kind.
 */
package app.chat.ui

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelStoreLambda(
    val owner: Lazy<ViewModelStoreOwner>,
    val kind: Int // Even selectors up to 28 yield the store, all others the creation extras
) : () -> Any? {

    override fun invoke(): Any? {
        when (this.kind) {
            0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28 -> {
                // Reading owner.value resolves the Lazy on the first call.
                return this.owner.value.viewModelStore
            }
            else -> {
                val fragment = this.owner.value
                // An owner that does not implement HasDefaultViewModelProviderFactory gets
                // CreationExtras.Empty. For example, kind 1 on such an owner returns Empty.
                return (fragment as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                    ?: CreationExtras.Empty
            }
        }
    }
}
