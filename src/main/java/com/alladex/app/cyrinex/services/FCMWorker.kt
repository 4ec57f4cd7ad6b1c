/*
 * WorkManager worker that handles a push payload passed as JSON text under the input key "text".
 * If the app instance exists and hasCallback is true, it succeeds at once without reading the
 * payload. Otherwise it reads "act", runs the PushListener registered for that value in
 * PushHandlers, and then passes the same act and JSON to DeepLinkRouter. A JSON error is logged
 * and still reported as success, so it is not retried.
 */
package com.alladex.app.cyrinex.services

import app.handlers.DeepLinkRouter
import logging.Logger2
import push.PushListener
import handlers.PushHandlers

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.alladex.app.cyrinex.SpacesChatsApp

import org.json.JSONException
import org.json.JSONObject

class FCMWorker(appContext: Context, params: WorkerParameters) : Worker(appContext, params) {
    override fun doWork(): Result {
        val spacesApp: SpacesChatsApp? = SpacesChatsApp.instance
        if (spacesApp != null && spacesApp.hasCallback()) {
            return Result.success()
        } else {
            try {
                val json: JSONObject = JSONObject(
                    (this.inputData.keyValueMap["text"] as? String)!!
                )
                val act: Int = json.getInt("act")
                // A missing listener is allowed. Routing below runs whether or not one was found.
                val handler: PushListener? = PushHandlers.handlers.get(act) as PushListener?
                if (handler != null) {
                    handler.handle(json)
                }

                DeepLinkRouter.route(act, this.applicationContext, json)
            } catch (e: JSONException) {
                Logger2.logError("GCM error ", e, "ERROR")
            }

            return Result.success()
        }
    }

    public override fun onStopped() {
    }
}
