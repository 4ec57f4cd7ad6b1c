package app.errors

/** An upload refused before it was sent (a file over the size limit); its message is shown. */
class UploadException(message: String) : Exception(message)
