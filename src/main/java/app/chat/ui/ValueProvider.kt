package app.chat.ui

import fragments.HostFragment

class ValueProvider(val index: Int, val value: HostFragment) :
    () -> HostFragment {
    /**
     * Returns the same fragment on every call; index is not read here.
     */
    override fun invoke(): HostFragment {
        return value
    }

    // The same fragment, as a provider hands out its value.
    fun get(): HostFragment = value
}
