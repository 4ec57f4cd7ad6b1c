/*
 * Turns each incoming broadcast into background work: the intent's extras are copied into a string
 * map, wrapped as WorkManager input Data and handed to a one-time FCMWorker request enqueued under
 * a name made from a running counter.
 */
package com.alladex.app.cyrinex.receivers

import util.IndexMessages

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.alladex.app.cyrinex.services.FCMWorker

import java.util.Collections
import java.util.HashMap

public class NotificationReceiver : BroadcastReceiver() {
    @Volatile
    @JvmField
    public var jobCount = 0
    
    public override fun onReceive(context: Context, intent: Intent) {
        val config: MutableMap<String?, String?> = HashMap<String?, String?>()
        val extras = intent.extras!!
        // Bundle.getString yields null for extras whose value is not a String, so such keys reach
        // the worker with a null value.
        for (key in extras.keySet()) {
            val currentExtras = intent.extras
            config[key] = currentExtras!!.getString(key)
        }
        
        val builder = OneTimeWorkRequest.Builder(FCMWorker::class.java)
        val inputData = Data(config)
        Data.toByteArrayInternal(inputData)
        
        builder.setInputData(inputData)
        val request = builder.build()
        jobCount++
        val workManager = WorkManager.getInstance(context)
        // Each job gets its own name built from the job counter
        val jobName = IndexMessages.join(jobCount, "FCMJob")
        val requests = Collections.singletonList<OneTimeWorkRequest>(request)
        // APPEND_OR_REPLACE only matters when work under this name already exists: the new request
        // then runs after it, or replaces it if that work failed or was cancelled.
        workManager.enqueueUniqueWork(jobName, ExistingWorkPolicy.APPEND_OR_REPLACE, requests)
    }
}
