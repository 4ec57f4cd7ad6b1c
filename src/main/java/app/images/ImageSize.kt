package app.images

/** The size, in dp, that an image inside a text is drawn at. */
class ImageSize(@JvmField val width: Int, @JvmField val height: Int)
