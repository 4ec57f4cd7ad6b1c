package composer

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/*
 * The small functions that a composer's shared view model lookup (by viewModels with the activity as
 * owner) is made of: the owner, the owner's store and creation extras, and its factory.
 */

/** The view model's owner: the activity that hosts the composer fragment (kind 4). */
class ComposerLambda(@JvmField val kind: Int, @JvmField val fragment: Fragment) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = fragment.requireActivity()
}

/**
 * Reads from the owner, once it is made: kind 8 its ViewModelStore, kind 9 its creation extras
 * (none when the owner has no default factory).
 */
class LazyLambda<T>(@JvmField val owner: Lazy<ViewModelStoreOwner>, @JvmField val kind: Int) : () -> T {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): T {
        val store = owner.value
        return when (kind) {
            8 -> store.viewModelStore
            else -> (store as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
        } as T
    }
}

/** The factory: the owner's default one, else the fragment's own (kind 4). */
class FactoryLambda(
    @JvmField val fragment: Fragment,
    @JvmField val owner: Lazy<ViewModelStoreOwner>,
    @JvmField val kind: Int
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory =
        (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
}
