package styles

import android.app.Notification
import android.app.Person
import android.os.Build
import androidx.annotation.RequiresApi

/** The messaging style of chat notifications (API 28 and up) and its entries. */
@RequiresApi(Build.VERSION_CODES.P)
object MessagingStyles {
    @JvmStatic
    fun newStyle(person: Person): Notification.MessagingStyle = Notification.MessagingStyle(person)

    @JvmStatic
    fun textMessage(text: CharSequence, time: Long, person: Person?): Notification.MessagingStyle.Message =
        Notification.MessagingStyle.Message(text, time, person)

    /**
     * An entry for an image that the caller sets with setData. It carries the message's text, which shows
     * where the image does not: the image's entry comes last, so its text is the collapsed notification's line.
     */
    @JvmStatic
    fun dataMessage(text: CharSequence, time: Long, person: Person?): Notification.MessagingStyle.Message =
        textMessage(text, time, person)
}
