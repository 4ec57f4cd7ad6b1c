package app.attach

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

/**
 * The result of one of AttachPicker's six launchers ([index] 0 image, 1 audio, 2 video capture,
 * 3 document, 4 camera, 5 file), handed to the fragment's onActivityResult under the request
 * code that parseResult reads for it.
 */
class CaptureResultCallback(private val picker: AttachPicker, private val index: Int) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        val code = when (index) {
            0 -> 1000
            1 -> 1005
            2 -> 1003
            4 -> 1001
            else -> 1002
        }
        picker.fragment.onActivityResult(code, result.resultCode, result.data)
    }
}
