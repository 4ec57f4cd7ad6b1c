/*
 * Hosts a RestoreFragment over the activity content, passing it the intent's "submit" flag and
 * "contact" string as arguments and a weak reference to the layout's swipe refresh view. Back
 * presses walk the fragment back through its recorded step history, and fall through to the normal
 * back behaviour only when the fragment's current step is 1 or the history is empty.
 */
package com.alladex.app.cyrinex.ui

import android.os.Bundle
import app.glue.MediaViewerActivity
import com.alladex.app.cyrinex.R
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import java.lang.ref.WeakReference
import app.chats.settings.RestoreFragment
import androidx.fragment.app.FragmentManager

class RestoreNickActivity : MediaViewerActivity() {

    var nickFragment: RestoreFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_regular_messages_fragment)

        val refreshLayout: SwipyRefreshLayout = findViewById(R.id.swipe_refresh)
        // The fragment is created only on a fresh start; after recreation the fragment manager
        // restores it, but nickFragment stays null, so back presses then go straight to super.
        if (savedInstanceState == null) {
            nickFragment = RestoreFragment()
            // The reference is weak so the fragment does not keep the activity's refresh layout
            // alive.
            nickFragment!!.refreshLayoutRef = WeakReference(refreshLayout)
            val args = Bundle()
            args.putBoolean("submit", intent.getBooleanExtra("submit", false))
            args.putString("contact", intent.getStringExtra("contact"))
            nickFragment!!.arguments = args
            val fragmentManager: FragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            // Replacing android.R.id.content puts the fragment over the whole content area, on top
            // of the inflated layout.
            transaction.replace(android.R.id.content, nickFragment!!, null)
            transaction.commit()
        }
    }

    override fun onBackPressed() {
        if (nickFragment != null && RestoreFragment.currentStep != 1) {
            val history = nickFragment!!.stepHistory
            if (history.size > 0) {
                // Steps are popped from the end. For example, with history [1, 3] the fragment
                // shows step 3 and the history becomes [1]; the next press shows step 1 and
                // empties it.
                val previousStep = history[history.size - 1]
                nickFragment!!.showStep(previousStep, true)
                // The step is removed only after showStep, so it is still on the list while the
                // step is being shown.
                history.removeAt(history.size - 1)
                return
            }
        }
        super.onBackPressed()
    }
}
