/*
 * Produces a default ViewModel provider factory. It uses the factory of the lazily resolved
 * ViewModelStoreOwner when that owner offers one, and otherwise the host fragment's own default
 * factory.
 */
package app.chat.ui

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import app.util.LazyValue
import actions.NoArgAction
import fragments.HostFragment

class ViewModelFactoryResolver(
    private val owner: HostFragment,
    private val lazyViewModel: LazyValue,
    private val caseIndex: Int,
) : NoArgAction {
    override operator fun invoke(): Any {
        // Reading value resolves the lazy owner, and a non-ViewModelStoreOwner result throws
        // ClassCastException.
        val vm = lazyViewModel.value as ViewModelStoreOwner
        var vmOwner: HasDefaultViewModelProviderFactory? = vm as? HasDefaultViewModelProviderFactory
        if (vmOwner == null) return owner.defaultViewModelProviderFactory
        // Fall back to the host's factory when the owner provides none
        return vmOwner.defaultViewModelProviderFactory ?: owner.defaultViewModelProviderFactory
    }
}
