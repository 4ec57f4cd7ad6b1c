package app.mail.dialog

import androidx.activity.ComponentActivity

/**
 * kind selects the result by group: 1, 4, 7, 10 give the view model store; 0, 3, 6, 9 give the
 * default factory; any other value, for example 2 or 5, gives the creation extras.
 */
class DelegateProvider(private val provider:ComponentActivity, private val kind: Int):()->Any{
    override fun invoke(): Any=when(kind){
        1,4,7,10->provider.viewModelStore
        0,3,6,9->provider.defaultViewModelProviderFactory
        else->provider.defaultViewModelCreationExtras
    }
}
