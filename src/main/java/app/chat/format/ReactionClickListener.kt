/*
 * Handles taps on an action bar's like control (action 0) and dislike control (any other action),
 * doing nothing while actionBar.reserved is set. If the object already carries the matching flag,
 * LikeDialogHelper is shown with three ReactionStateTask callbacks. Otherwise one
 * ReactionStateTask is posted to the main thread, and a voting request is sent with one task for
 * success and one wrapped in an error handler. ReactionStateTask types 3 and 9 set reserved and
 * types 4, 5, 10 and 11 clear it, so taps between the start and the end of a request are dropped.
 */
package app.chat.format

import android.view.View
import app.chat.async.CallbackAdapter
import app.chat.async.CallbackRunner
import app.chat.async.SearchResponseHandler
import app.upload.RequestParams
import app.dialog.LikeDialogHelper
import logging.Logger2
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.views.ActionBarView

internal class ReactionClickListener(
	private val action: Int,
	private val actionBar: ActionBarView
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Only 0 selects the like branch; every other value, not just 1, is treated as a dislike.
        when(action) {
            0 -> {
                // reserved is the busy guard shared with ReactionStateTask; while it is true the
                // tap has no effect.
                if (!actionBar.reserved) {
                    if (actionBar.info!!.hasFlag("liked") == true) {
                        // Already liked: the dialog gets type 0, which sets reserved, type 1,
                        // which clears it and dispatches, and type 2, which only clears it.
                        LikeDialogHelper.show(
                            actionBar.context,
                            actionBar.info!!.getInt("object_type"),
                            actionBar.info!!.getInt("object_id"),
                            ReactionStateTask(0, actionBar),
                            ReactionStateTask(1, actionBar),
                            ReactionStateTask(2, actionBar)
                        )
                    } else {
                        // Type 3 marks the bar busy, type 4 goes to the error handler and type 5
                        // to the success adapter; the dislike path uses 9, 10 and 11 in the same
                        // roles.
                        val task = ReactionStateTask(3, actionBar)
                        val completionCallback = ReactionStateTask(4, actionBar)
                        val completionCallback2 = ReactionStateTask(5, actionBar)
                        // Apply the like locally before the request is sent
                        SpacesChatsApp.resHelper.postToMainThread(
                            CallbackRunner(
                                task,
                                0
                            )
                        )
                        val params = RequestParams()
                        Logger2.addObject(
                            actionBar.info!!.getInt("object_type"),
                            params,
                            "Ot",
                            actionBar.info!!.getInt("object_id"),
                            "Oid"
                        )
                        params.add("CK", SpacesChatsApp.instance!!.sessionKey)
                        params.add("from", "mylenta")
                        params.add("Visit", 1)
                        // The callbacks are assigned before execute, so both outcomes are wired
                        // when the request starts.
                        val request = com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/voting"), "like", params)
                        request.successCallback = CallbackAdapter(completionCallback2, 4)
                        request.errorCallback = SearchResponseHandler(
                            actionBar.context, actionBar.info!!.getInt("object_type"),
                            completionCallback, 1
                        )
                        request.execute()
                    }
                }
            }
            else -> {
                if (!actionBar.reserved) {
                    // Already disliked: the dialog gets types 6, 7 and 8, the dislike mirror of 0,
                    // 1 and 2; type 8 only clears reserved.
                    if (actionBar.info!!.hasFlag("disliked") == true) {
                        LikeDialogHelper.show(
                            actionBar.context,
                            actionBar.info!!.getInt("object_type"),
                            actionBar.info!!.getInt("object_id"),
                            ReactionStateTask(6, actionBar),
                            ReactionStateTask(7, actionBar),
                            ReactionStateTask(8, actionBar)
                        )
                    } else {
                        val task = ReactionStateTask(9, actionBar)
                        val completionCallback = ReactionStateTask(10, actionBar)
                        val completionCallback2 = ReactionStateTask(11, actionBar)
                        // Apply the dislike locally before the request is sent
                        SpacesChatsApp.resHelper.postToMainThread(CallbackRunner(task, 1))
                        val params = RequestParams()
                        Logger2.addObject(
                            actionBar.info!!.getInt("object_type"),
                            params,
                            "Ot",
                            actionBar.info!!.getInt("object_id"),
                            "Oid"
                        )
                        // Down=1 is the only parameter that sets this request apart from the like
                        // request, which uses the same endpoint and action string.
                        params.add("Down", 1)
                        params.add("CK", SpacesChatsApp.instance!!.sessionKey)
                        params.add("from", "mylenta")
                        params.add("Visit", 1)
                        val request = com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/voting"), "like", params)
                        request.successCallback = CallbackAdapter(completionCallback2, 3)
                        request.errorCallback = SearchResponseHandler(
                            actionBar.context, actionBar.info!!.getInt("object_type"),
                            completionCallback, 0
                        )
                        request.execute()
                    }
                }
            }
        }
    }
}
