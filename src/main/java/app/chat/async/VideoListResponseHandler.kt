/*
 * Turns a videos response into VideoModels. Each entry in widgets is parsed as an attachment and
 * kept only when parsing returns non-null. The list, the request offset and the response's count
 * then go to onVideosLoaded.
 */
package app.chat.async

import app.attach.AppUtils
import com.alladex.app.cyrinex.models.files.VideoModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import org.json.JSONObject

class VideoListResponseHandler(
    private val onVideosLoaded: (ArrayList<VideoModel>, Int, Int) -> Unit,
    private val offset: Int
)
    : (Int, JSONObject) -> Unit {

    override fun invoke(status: Int, response: JSONObject) {
        val videoList = ArrayList<VideoModel>()
        val widgets = response.getJSONArray("widgets")
        val cnt = widgets.length()

        for (i in 0 until cnt) {
            val attachModel = AppUtils.parseAttachment(widgets.getJSONObject(i), 25, true)
            if (attachModel != null) {
                videoList.add(
                    (attachModel as AttachModel.VideoAttachModel).video!!)
            }
        }
        onVideosLoaded(videoList, offset, response.getInt("count"))
    }
}
