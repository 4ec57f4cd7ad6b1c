package com.alladex.app.cyrinex.jobs

import app.attach.SessionManager
import app.chat.async.BaseSyncController
import com.alladex.app.cyrinex.classes.api.ApiRequest
import org.robolectric.Shadows.shadowOf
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
        settleLoads()
        // The system ends the test's poll services with its app.
        LiveJobsTest.running.onEach { it.onDestroy() }.clear()
        SessionManager.getAccountHelper().performLogout(false)
        // The screens' pending frames run now, while this test's app exists, not at the next test's start.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
    }

    /**
     * The loads this test's screens started end first (at most 5 s): one answered after the logout reads the
     * session user with !!, and the app's shared thread it runs on would die for the later tests of the class.
     */
    private fun settleLoads() {
        val clients = listOfNotNull(ApiRequest.client, ApiRequest.cachedClient, ApiRequest.plainClient)
        val threads = listOfNotNull(BaseSyncController.databaseThread, BaseSyncController.networkThread)
        val end = System.currentTimeMillis() + 5_000
        var quietRounds = 0
        while (quietRounds < 2 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            threads.filter { it.isAlive }.forEach { shadowOf(it.looper).idle() }
            quietRounds = if (clients.all { it.dispatcher.runningCallsCount() == 0 }) quietRounds + 1 else 0
            Thread.sleep(20)
        }
    }
}
