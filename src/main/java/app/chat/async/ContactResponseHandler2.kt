/*
 * Handles a request's reply as a function of an id and a JSON response, choosing a branch by the
 * mode fixed at construction; the id is never read. Mode 4 shows a loading message when the
 * context is a MediaViewerActivity and passes the reply's "name" to the callback. Modes 1 to 3
 * call ChatApi.onResponse, build a ContactModel from "contact" and pass it on. Any other mode
 * hands e_2.w of the response to the callback or, with no callback, shows it in the activity.
 */
package app.chat.async

import android.content.Context

import app.glue.MediaViewerActivity
import app.attach.AppUtils

import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.mail.ContactModel

import org.json.JSONObject

class ContactResponseHandler2(private val callback: ((Any?) -> Unit)?, private val context: Context, private val mode: Int) : (Int, JSONObject?) -> Unit {
	/**
	 * This only reorders the arguments; the callback's result is not read (the talk rename hands
	 * in a SpacesChatsLambda, which returns Any?).
	 */
	@Suppress("UNCHECKED_CAST")
	constructor(context: Context, callback: (Any?) -> Any?, mode: Int) : this(callback as (Any?) -> Unit, context, mode)

	override fun invoke(id: Int, response: JSONObject?) {
		when (mode) {
			4 -> {
				// Modes 4 and 1 to 3 assume a non-null response and callback: a null throws
				// NullPointerException, and a missing key makes getString or getJSONObject throw
				// JSONException.
				val nameResponse = response!!
				var messageActivity: MediaViewerActivity? = null
				if (context is MediaViewerActivity) {
					messageActivity = context
				}
				if (messageActivity != null) {
					messageActivity.showMessageWithLink(-1, AppUtils.getString2(R.string.data_loading), "")
				}
				callback!!.invoke(nameResponse.getString("name"))
			}
			1, 2, 3 -> {
				val contactResponse = response!!
				ChatApi.onResponse(context)
				val contactObject = contactResponse.getJSONObject("contact")
				val contact = ContactModel(contactObject)
				callback!!.invoke(contact)
			}
			else -> {
				// In the fallback a null response does nothing, and with neither a callback nor an
				// activity context the result is dropped.
				if (response != null) {
					if (callback != null) {
						callback.invoke(e_2.w(response))
					} else {
						var messageActivity: MediaViewerActivity? = null
						if (context is MediaViewerActivity) {
							messageActivity = context
						}
						if (messageActivity != null) {
							messageActivity.showMessageWithLink(-1, e_2.w(response), "")
						}
					}
				}
			}
		}
	}
}
