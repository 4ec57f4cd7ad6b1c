package app.attach

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

/**
 * The item listener of AttachPicker's source dialogs: [flags] holds the source flag of each item
 * in order, [kind] tells the dialog (0 video, 1 file, 2 photo, 3 music).
 */
class AttachDialogListener(
    private val flags: List<Int>,
    private val picker: AttachPicker,
    private val dirId: Int,
    private val kind: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The attachment type each dialog uploads: video, file, picture, music.
        val type = when (kind) {
            0 -> 25
            1 -> 5
            2 -> 7
            else -> 6
        }
        when (flags[which]) {
            // The device: the system picker, or the in-app one on older systems, with the code
            // parseResult maps to the same type.
            1 -> picker.launchImagePicker(when (type) { 25 -> 1004; 5 -> 1002; 7 -> 1000; else -> 1005 }, type, true)
            // Take a photo, or for files the site's "my files".
            2 -> if (kind == 2) capture(MediaStore.ACTION_IMAGE_CAPTURE, ".jpg", 1001) else picker.launchFfPeersPicker(1007, 5, dirId)
            4 -> when (kind) {
                // Record a video into a file of its own.
                0 -> capture(MediaStore.ACTION_VIDEO_CAPTURE, ".mp4", 1003)
                // Documents: the system document picker.
                1 -> {
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                    picker.pendingRequest = 1002
                    picker._documentLauncher.launch(intent)
                }
                // The site's albums or music: the server file picker.
                else -> picker.launchFfPeersPicker(if (kind == 2) 1006 else 1009, type, dirId)
            }
        }
    }

    // The camera writes into a new cache file; its file address is kept as the pending URI that
    // parseResult reads, and the camera gets the same file through the app's file provider.
    private fun capture(action: String, suffix: String, code: Int) {
        val context = picker.fragment.requireContext()
        val dir = File(context.cacheDir, "capture")
        dir.mkdirs()
        val file = File.createTempFile("capture", suffix, dir)
        picker._pendingUri = Uri.fromFile(file)
        picker.pendingRequest = code
        val intent = Intent(action)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.packageName + ".files", file))
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        (if (code == 1001) picker._cameraLauncher else picker._videoLauncher).launch(intent)
    }
}
