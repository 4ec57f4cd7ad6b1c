package actionbar

import android.os.Bundle

/**
 * What an ActionBarView shows for one object (a file, picture, video ...): its type and id, the
 * like/dislike counts and flags, views and shares, and its links, held in a Bundle under the keys
 * the callers fill ("object_type", "object_id", "likes", "liked", "comment_url", ...). A missing
 * number reads as 0 and a missing flag as false. The reaction handlers change the counts and flags
 * in place.
 */
open class ActionBarInfo(bundle: Bundle?) {
    @JvmField
    val data: Bundle? = bundle ?: Bundle()

    /** The same bundle, under the name some callers read it by. */
    val extras: Bundle?
        get() = data
    val bundle: Bundle?
        get() = data

    fun getInt(key: String): Int = data?.getInt(key, 0) ?: 0

    fun getBoolean(key: String): Boolean = data?.getBoolean(key, false) ?: false

    fun hasFlag(key: String): Boolean = getBoolean(key)

    fun getString(key: String): String? = data?.getString(key)

    fun setInt(value: Int, key: String) {
        data?.putInt(key, value)
    }

    fun setFlag(key: String, value: Boolean) {
        data?.putBoolean(key, value)
    }
}

/** The info built from a Bundle, as the models and viewers name it. */
typealias ActionBarInfoSource = ActionBarInfo

/** The info built from the server's reply Bundle. */
typealias BundleActionBarInfo = ActionBarInfo
