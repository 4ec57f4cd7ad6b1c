package com.alladex.app.cyrinex.receivers

import util.IndexMessages

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.core2.m_2
import app.core2.o_2

import com.alladex.app.cyrinex.services.FCMWorker

import h1.g_2
import h1.t_2

import i1.l_2
import i1.r

import java.util.Collections
import java.util.HashMap

public class NotificationReceiver : BroadcastReceiver() {
    @Volatile
    @JvmField
    public var jobCount = 0
    
    public override fun onReceive(context: Context, intent: Intent) {
        val config: MutableMap<String?, String?> = HashMap<String?, String?>()
        val extras = intent.extras!!
        // Every extra is stored as a string. An extra of another type is stored as a null value.
        for (key in extras.keySet()) {
            val currentExtras = intent.extras
            config[key] = currentExtras!!.getString(key)
        }
        
        val builder = m_2(FCMWorker::class.java)
        val inputData = g_2(config)
        g_2.b(inputData)
        
        val workSpec = builder.t as o_2
        workSpec.e = inputData
        val request = builder.C()
        // The counter is raised before the name is built, so the first job gets count 1. Each
        // receiver instance keeps its own count.
        jobCount++
        val workManager = r.w(context)
        // Each job gets its own name built from the job counter
        val jobName = IndexMessages.join(jobCount, "FCMJob")
        val requests = Collections.singletonList<t_2>(request)
        l_2(workManager, jobName, 2, requests).a0()
    }
}
