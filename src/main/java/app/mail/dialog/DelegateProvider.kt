package app.mail.dialog

import androidx.activity.ComponentActivity

/**
 * kind selects the result by group: 1, 4, 7, 10 give the view model store; 0, 3, 6, 9 give the
 * default factory; any other value, for example 2 or 5, gives the creation extras.
 */
// T is the type the caller expects (ViewModelStore, ViewModelProvider.Factory or CreationExtras),
// so one class serves ViewModelLazy's three producers.
@Suppress("UNCHECKED_CAST")
class DelegateProvider<T>(private val provider:ComponentActivity, private val kind: Int):()->T{
    override fun invoke(): T=when(kind){
        1,4,7,10->provider.viewModelStore
        0,3,6,9->provider.defaultViewModelProviderFactory
        else->provider.defaultViewModelCreationExtras
    } as T
}
