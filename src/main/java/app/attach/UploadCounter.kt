package app.attach

import java.util.concurrent.atomic.AtomicInteger

/** Numbers the uploads, so that each one's progress tag (UPLOAD_TEMP<n>) is unique. */
object UploadCounter {
    @JvmField
    val counter = AtomicInteger()
}
