/*
 * Hands the system sync framework the binder of one ContactsSyncAdapter shared by every instance
 * of this service. onCreate builds the adapter at most once under syncLock, and onBind relies on
 * the lifecycle running onCreate before it.
 */
package com.alladex.app.cyrinex.services

import android.app.Service
import android.content.Intent
import android.os.IBinder

import app.chat.callbacks.ContactsSyncAdapter

class ContactsSyncAdapterService : Service() {
    public override fun onCreate() {
        synchronized(syncLock) {
            if (adapter == null) {
                adapter = ContactsSyncAdapter(this.applicationContext, true)
            }
        }
    }

    public override fun onBind(intent: Intent): IBinder? {
        return adapter!!.getSyncAdapterBinder()
    }

    companion object {
        var adapter: ContactsSyncAdapter? = null
        val syncLock: Any = Any()
    }
}
