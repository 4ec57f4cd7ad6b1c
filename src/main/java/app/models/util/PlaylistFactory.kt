package app.models.util

import com.alladex.app.cyrinex.models.PlaylistModel
import com.alladex.app.cyrinex.models.base.PJModel

/**
 * Creates a playlist of type "const" for the page, with a random outer id.
 */
fun createPlaylist(pageId: String): PlaylistModel {
    val result = PlaylistModel()
    result.mType = "const"
    // The outer id is in the range 0 to 999999 and is not checked against existing ids.
    result.setOuterId(PJModel.sRandom.nextInt(1000000))
    result.pageId = pageId
    return result
}
