package app.chat.types

import com.alladex.app.cyrinex.R

/**
 * The names of the site's object types (the "Ot" of a request) as string resources, for messages
 * that name the kind of object a request was about: 5 file, 6 music track, 7 picture, 25 video,
 * 82 external video. A type without a name has no entry.
 */
object TypeNames {
    @JvmField
    val stringIds: HashMap<Int, Int> = hashMapOf(
        5 to R.string.object_type_file,
        6 to R.string.object_type_music,
        7 to R.string.object_type_picture,
        25 to R.string.object_type_video,
        82 to R.string.object_type_video
    )
}
