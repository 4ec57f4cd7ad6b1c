/*
 * Gives the account framework one shared StubAccountAuthenticator and returns its binder, but only
 * for the authenticator intent.
 */
package com.alladex.app.cyrinex.services

import android.accounts.AccountManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.chat.handlers2.StubAccountAuthenticator

class AccountAuthenticatorService : Service() {

    override fun onBind(intent: Intent): IBinder? {
        var iBinder: IBinder? = null
        if (intent.action == AccountManager.ACTION_AUTHENTICATOR_INTENT) {
            // The authenticator is created on the first matching bind and kept in the companion
            // field, so later binds reuse it. Any other action returns null.
            if (authenticator == null)
                authenticator = StubAccountAuthenticator(this)
            iBinder = authenticator!!.iBinder
        }
        return iBinder
    }

    companion object {

        /* Instance field that stores the authenticator object  */
        @JvmField
        var authenticator: StubAccountAuthenticator? = null
    }
}
