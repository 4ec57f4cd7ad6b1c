/*
 * Acts on the reply to a save request, reading its inputs from an untyped Triple: first is the
 * context for DeepLinkRouter, second the string for both paths, third the context for
 * UrlOrInstallPingTask.
 */
package app.chat.async

import android.content.Context

import android.content.Context as ContactsDatabase
import kotlin.Triple as ContactHolder
import app.handlers.DeepLinkRouter
import app.attach.UrlOrInstallPingTask
import app.attach.AppUtils

import org.json.JSONObject

class ContactSaveHandler(private val holder: ContactHolder<*, *, *>, private val mode: Int) : (Int, JSONObject?) -> Unit {
	override fun invoke(id: Int, response: JSONObject?) {
		when (mode) {
			0 -> {
				// The server may hand back content that has to be routed instead of opened directly
				if (response!!.optInt("needTransfer", 0) > 0) {
					val contactObject = response.getJSONObject("content")
					DeepLinkRouter.handleDeepLink(holder.first as ContactsDatabase?, contactObject, holder.second as String?, false)
				} else {
					// Any mode other than 0 takes this path directly; a null second element throws
					// here, unlike the router call, which accepts null.
					AppUtils.postToMainThread(UrlOrInstallPingTask(holder.second as String, holder.third as Context?))
				}
			}
			else -> AppUtils.postToMainThread(UrlOrInstallPingTask(holder.second as String, holder.third as Context?))
		}
	}
}
