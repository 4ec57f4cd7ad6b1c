// Stand-in for the site's attachments (part of the stand-in server, see Site.kt): each stored file's
// kind, name and owner, and the attachment widget that the app's attachment models read (the keys of
// AppUtils.parseAttachment and of the models' setAttributes), computed from the stored file. Kinds are
// the app's attachment types: 5 file, 6 music, 7 picture, 25 video, 82 external (YouTube) video.
package standin

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject

// One stored attachment: [name] as uploaded ("notes.txt"); an external video has [videoId] and no bytes.
class Attachment(@JvmField val id: Int, @JvmField val type: Int, @JvmField val name: String, @JvmField val owner: Int) {
    @JvmField var videoId: String? = null
    @JvmField val added = System.currentTimeMillis() // when the site got it

    val baseName: String
        get() = if (type != Attachments.EXTERNAL_VIDEO && name.contains('.')) name.substringBeforeLast('.') else name

    val ext: String
        get() = if (type != Attachments.EXTERNAL_VIDEO && name.contains('.')) name.substringAfterLast('.').lowercase() else ""
}

object Attachments {
    const val FILE = 5
    const val MUSIC = 6
    const val PICTURE = 7
    const val VIDEO = 25
    const val EXTERNAL_VIDEO = 82

    // The kind of an upload: the type the upload URL names, else the file's extension.
    fun kindOf(type: Int, name: String): Int = when {
        type in setOf(FILE, MUSIC, PICTURE, VIDEO) -> type
        name.substringAfterLast('.', "").lowercase() in setOf("png", "jpg", "jpeg", "gif", "bmp", "webp") -> PICTURE
        name.substringAfterLast('.', "").lowercase() in setOf("mp3", "ogg", "m4a", "wav") -> MUSIC
        name.substringAfterLast('.', "").lowercase() in setOf("mp4", "3gp", "webm", "avi") -> VIDEO
        else -> FILE
    }

    // The size as the site writes it beside a file's name.
    fun weight(size: Int): String = when {
        size < 1024 -> "$size B"
        size < 1024 * 1024 -> String.format(java.util.Locale.US, "%.1f KB", size / 1024.0)
        else -> String.format(java.util.Locale.US, "%.1f MB", size / 1024.0 / 1024.0)
    }

    // Width and height of a picture the JDK can decode, else null.
    fun size(data: ByteArray?): Pair<Int, Int>? = try {
        data?.let { ImageIO.read(ByteArrayInputStream(it)) }?.let { it.width to it.height }
    } catch (e: Exception) {
        null
    }

    // The preview picture of a stored file: a picture's own bytes, else a plain frame (PNG) in the
    // kind's colour, which the site draws for videos, tracks and files.
    fun preview(a: Attachment, data: ByteArray?): ByteArray {
        if (a.type == PICTURE && data != null) return data
        return plain(160, 90, when (a.type) { VIDEO -> 0x335577; EXTERNAL_VIDEO -> 0x883333; MUSIC -> 0x338855; else -> 0x777777 })
    }

    // A plain picture (PNG) of one colour, as the site draws its previews and its default user picture.
    fun plain(width: Int, height: Int, colour: Int): ByteArray {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until image.width) for (y in 0 until image.height) image.setRGB(x, y, colour)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    // The type a file is served with, by its name; a preview that the site draws is a PNG.
    fun contentType(a: Attachment, preview: Boolean): String = when {
        preview && a.type != PICTURE -> "image/png"
        a.ext == "mp3" -> "audio/mpeg"
        else -> java.net.URLConnection.guessContentTypeFromName(a.name) ?: "application/octet-stream"
    }

    // The attachment widget of [a] on a site at [host]; [data] is its stored bytes (none for an external video).
    fun widget(a: Attachment, data: ByteArray?, host: String): JSONObject {
        // The file's address ends with its name, which a download keeps.
        val url = "https://$host/files/${a.id}/" + java.net.URLEncoder.encode(a.name, "UTF-8").replace("+", "%20")
        val preview = "https://$host/previews/${a.id}.png"
        val json = JSONObject().put("nid", a.id).put("id", a.id).put("type", a.type).put("dirId", 0).put("dir_id", 0)
            .put("filename", a.baseName).put("fileext", a.ext).put("weight", weight(data?.size ?: 0))
            .put("URL", url).put("link", url).put("owner", a.owner)
        when (a.type) {
            PICTURE -> {
                json.put("previewURL", preview).put("thumbLink", preview).put("downloadLink", url).put("fullLink", url)
                    .put("showLink", url).put("extType", PICTURE).put("saveLink", url)
                size(data)?.let { (w, h) ->
                    json.put("size", JSONObject().put("width", w).put("height", h)).put("width", w).put("height", h)
                        .put("ratio", w.toDouble() / h)
                }
            }
            VIDEO -> json.put("title", a.baseName).put("previewURL", preview).put("thumbLink", preview)
                .put("tinyThumbLink", preview).put("durationValue", 0).put("extType", VIDEO).put("saveLink", url)
                .put("videoRes", JSONArray().put(JSONObject().put("converted", 1).put("link", url).put("res", 360)))
            MUSIC -> json.put("title", a.baseName).put("playURL", url).put("download_url", url).put("artist", "")
                .put("previewURL", preview).put("thumbLink", preview).put("tinyThumbLink", preview).put("duration", 0)
            EXTERNAL_VIDEO -> json.put("video_id", a.videoId).put("source_type", 1).put("thumbLink", preview)
                .put("previewURL", preview).put("durationValue", 0).put("width", 160).put("height", 90)
            // A file's page offers its download: the box shows its links, the download link a button.
            else -> json.put("downloadBox", JSONObject().put("nid", a.id).put("downloadURL", url).put("showLinks", 1)
                .put("downloadLink", JSONObject().put("url", url).put("text", "Download (" + weight(data?.size ?: 0) + ")")))
        }
        return json
    }

    // The attachments of a message as its `attaches` (chat) or `attaches_widget` (mail) object: the
    // widgets by kind, external videos among the videos.
    fun attaches(widgets: List<JSONObject>): JSONObject {
        val json = JSONObject()
        for ((key, types) in listOf("pictures" to setOf(PICTURE), "files" to setOf(FILE), "musics" to setOf(MUSIC),
                "videos" to setOf(VIDEO, EXTERNAL_VIDEO)))
            json.put(key, JSONArray(widgets.filter { it.getInt("type") in types }))
        return json
    }
}
