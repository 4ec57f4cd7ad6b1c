package com.alladex.app.cyrinex.jobs

import app.attach.SessionManager
import org.robolectric.shadows.ShadowLooper

/** The texts of the TextViews under [view], for tests that look for what a screen shows. */
fun shownTexts(view: android.view.View?): List<String> = when (view) {
    is android.widget.TextView -> listOf(view.text.toString())
    is android.view.ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * The job tests' base. The tests of one sandbox share the app's process-wide state: a progress dialog
 * that an earlier test's screen left showing belongs to a window that is gone, so it is dropped first,
 * and the session (the session manager and its account) is ended after each test.
 */
abstract class JobTestBase {
    @org.junit.Before
    fun dropLeftDialogs() {
        app.attach.AppUtils.progressDialog = null
    }

    @org.junit.After
    fun logOut() {
        SessionManager.getAccountHelper().performLogout(false)
        ShadowLooper.idleMainLooper()
    }
}
