/*
 * Handles clicks on a music attachment's controls, with the action fixed by which constructor
 * built the listener. The model-first constructor gives mode 0, which downloads the track's
 * downloadURL through a PostLoginTask. Below API 31, that path first checks WRITE_EXTERNAL_STORAGE
 * and may request it. The view-first constructor gives any other mode, which sends a files API
 * request. That request deletes the view's file when it is attached, or otherwise copies the
 * track's file to the user with copy2me. MusicPlayerView wires the download action to its attach
 * button and the files action to its menu button.
 */
package app.chat.attach

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.View
import androidx.core.app.ActivityCompat
import app.auth.PostLoginTask
import app.chat.async.CallbackAdapter
import app.chat.async.FileUploadCallback
import app.upload.RequestParams
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.api.ApiRequest
import com.alladex.app.cyrinex.models.files.MusicModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import app.glue.MediaViewerActivity as AppActivity

class MusicAttachClickListener : View.OnClickListener {

    private val model: AttachModel.MusicAttachModel

    private val view: MusicPlayerView

    /**
     * 0 means download and any other value means a files request. Both constructors take the same
     * two types, so only the argument order decides which one is set.
     */
    private val mode: Int

    /**
     * Model-first order: the download action, used by the attach button.
     */
    constructor(model: AttachModel.MusicAttachModel, view: MusicPlayerView) {
        mode = 0
        this.model = model
        this.view = view
    }

    /**
     * View-first order: the delete-or-copy action, used by the menu button.
     */
    constructor(v: MusicPlayerView, m: AttachModel.MusicAttachModel) {
        mode = 1
        view = v
        model = m
    }

    override fun onClick(v: View?) {
        val m: AttachModel.MusicAttachModel = model
        val v: MusicPlayerView = view
        when (mode) {
            0 -> {
                // An attachment without audio makes this click do nothing.
                val audio: MusicModel? = m.audio
                if (audio != null) {
                    // From API 31 the task runs with no permission check; below that, storage
                    // write permission is checked first.
                    if (Build.VERSION.SDK_INT >= 31) {
                        val activity: AppActivity =
                            v.getContext() as AppActivity
                        val downloadTask = PostLoginTask(
                            activity,
                            Uri.parse(audio.downloadURL)
                        )
                        downloadTask.execute()
                    } else {
                        // The loop and the request both work from this list, so adding a
                        // permission needs no other change.
                        val saveDocs = listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        val context = v.getContext() as AppActivity
                        val activity: AppActivity =
                            v.getContext() as AppActivity
                        val downloadTask =
                            PostLoginTask(activity, Uri.parse(audio.downloadURL))
                        var neesPermissions = false
                        // Stops at the first permission not granted; one miss is enough to request
                        // the whole list.
                        for (perm in saveDocs) {
                            if (ActivityCompat.checkSelfPermission(
                                    context,
                                    perm
                                ) != PackageManager.PERMISSION_GRANTED
                            ) {
                                neesPermissions = true
                                break
                            }
                        }
                        if (neesPermissions) {
                            // the download continues once the permission result arrives
                            context.fragmentCache.put(2, downloadTask)
                            // Request code 2 is the same key the task was cached under just above.
                            ActivityCompat.requestPermissions(
                                context,
                                saveDocs.toTypedArray(),
                                2
                            )
                        } else {
                            downloadTask.execute()
                        }
                    }
                }
            }
            else -> if (v.isAttached) {
                // An attached file is deleted by the view's fileId with Type 6. Only a success
                // callback, ChatMessageRange through CallbackAdapter code 0, is set; errors get no
                // handler.
                val fileId = v.fileId
                val callback = ChatMessageRange(v)
                val rp = RequestParams()
                rp.put("File_id", fileId)
                rp.put("Type", 6)
                rp.put("CK", SpacesChatsApp.ck)
                var request = ApiRequest.create(ApiRequest.url("api/files"), "delete", rp)
                request.successCallback = CallbackAdapter(callback, 0)
                request.execute()
            } else {
                // Otherwise the audio's outerId is copied to the user under the attachment's type
                // with Force=1. m.audio!! throws if the attachment has no audio.
                val context: Context = v.getContext()
                val type: Int = m.type
                val id: Int = m.audio!!.outerId
                val view2 = CopyResultCallback(v)
                val rp = RequestParams()
                rp.put("File_id", id)
                rp.put("Type", type)
                rp.put("Force", 1)
                rp.put("CK", SpacesChatsApp.ck)
                var request = ApiRequest.create(ApiRequest.url("api/files"), "copy2me", rp)
                // Success and error get FileUploadCallback with the same arguments except the
                // last, 0 for success and 1 for error, and share one CopyResultCallback.
                request.successCallback = FileUploadCallback(type, context, view2, 0)
                request.errorCallback = FileUploadCallback(type, context, view2, 1)
                request.execute()
            }
        }
    }
}
