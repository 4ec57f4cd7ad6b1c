/*
 * Reports the outcome of a file store request to a CopyResultCallback and, on a viewer screen,
 * shows a notice. In mode 0 the response must be present and is always taken as success. In other
 * modes, exists above 0 counts as success and anything else shows the server's error text. On
 * success the result gets the returned fileId and url.
 */
package app.chat.async

import android.content.Context

import com.bumptech.glide.e_2
import app.attach.AppUtils
import app.glue.MediaViewerActivity
import app.chat.attach.CopyResultCallback

import org.json.JSONObject

class FileUploadCallback(
    private val fileId: Int,
    private val target: Context?,
    private val result: CopyResultCallback,
    private val mode: Int
) : (Int, JSONObject?) -> Unit {
    /**
     * Both fields are set once here and never changed. The notice branches therefore run whenever
     * the target is a viewer, and the formatted notice gets an empty fileName.
     */
    private val silent: Boolean = false
    private val fileName: String = ""

    override operator fun invoke(statusCode: Int, responseObj: JSONObject?) {
        var text: String?
        if (mode == 0) {
            val response = responseObj!!
            if (!silent) {
                var activity: MediaViewerActivity?
                if (fileId == 6) {
                    activity = (target as? MediaViewerActivity)
                    if (activity != null) {
                        text = AppUtils.getString(2132017331)
                        activity.showMessage(-1, text, "")
                    }
                } else {
                    activity = (target as? MediaViewerActivity)
                    if (activity != null) {
                        text = AppUtils.getString(2132017330, fileName)
                        activity.showMessage(-1, text, "")
                    }
                }
            }
            val uploadedId = response.getInt("fileId")
            // getInt throws when fileId is missing; optString gives an empty url when url is
            // absent.
            result.invoke(uploadedId, response.optString("url"))
        } else if (responseObj != null) {
            if (responseObj.optInt("exists", 0) > 0) {
                if (!silent) {
                    if (fileId == 6) {
                        var activity: MediaViewerActivity? = null
                        if (target is MediaViewerActivity) {
                            activity = (target as MediaViewerActivity)
                        }
                        if (activity != null) {
                            text = AppUtils.getString(2132017331)
                            activity.showMessage(-1, text, "")
                        }
                    } else {
                        var activity: MediaViewerActivity? = null
                        if (target is MediaViewerActivity) {
                            activity = (target as MediaViewerActivity)
                        }
                        if (activity != null) {
                            text = AppUtils.getString(2132017330, fileName)
                            activity.showMessage(-1, text, "")
                        }
                    }
                }
                val uploadedId = responseObj.getInt("fileId")
                result.invoke(uploadedId, responseObj.optString("url"))
            } else if (!silent) {
                val activity = (target as? MediaViewerActivity)
                if (activity != null) {
                    // On failure, the text returned by e_2.w for the response is shown; the result
                    // is never called.
                    val errText = e_2.w(responseObj)
                    activity.showMessage(-1, errText, "")
                }
            }
        }
    }
}
