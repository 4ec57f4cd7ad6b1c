package com.alladex.app.cyrinex.jobs

import app.attach.SessionManager
import org.robolectric.shadows.ShadowLooper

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
