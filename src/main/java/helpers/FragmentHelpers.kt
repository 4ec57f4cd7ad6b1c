package helpers

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.navigation.ChatNavigator

/** The screen shown now in this manager's nav host; see ChatNavigator.currentFragment. */
fun FragmentManager.currentFragment(): Fragment? = ChatNavigator.currentFragment(this)

/** Watches this data for as long as owner is alive. */
fun <T> LiveData<T>.observeWith(owner: LifecycleOwner, observer: Observer<in T>) =
    ChatNavigator.observe(this, owner, observer)
