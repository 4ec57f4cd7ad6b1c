package com.alladex.app.cyrinex.jobs

import app.attach.SessionManager
import org.robolectric.shadows.ShadowLooper

/**
 * The job tests' base. The tests of one sandbox share the app's process-wide state: a progress dialog
 * that an earlier test's screen left showing belongs to a window that is gone, so it is dropped first,
 * and the session (the session manager and its account) is ended after each test, its screens' frames run.
 */
abstract class JobTestBase {
    @org.junit.Before
    fun dropLeftDialogs() {
        app.attach.AppUtils.progressDialog = null
    }

    @org.junit.After
    fun logOut() {
        SessionManager.getAccountHelper().performLogout(false)
        // The screens' pending frames run now, while this test's app exists, not at the next test's start.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
    }
}
