// Stand-in for AppCompat's stored app locales (AppLocalesStorageHelper): the locales the app set
// before per-app locales existed, kept in a small XML file in the app's files directory.
package storage

import android.content.Context
import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import java.io.FileNotFoundException

object LocaleStorage {
    private const val FILE_NAME = "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file"

    /** The stored language tags, comma-separated; "" when nothing was stored. */
    @JvmStatic
    fun readLocales(context: Context): String {
        val stream = try {
            context.openFileInput(FILE_NAME)
        } catch (e: FileNotFoundException) {
            return ""
        }
        stream.use {
            return try {
                val parser = Xml.newPullParser()
                parser.setInput(it, "UTF-8")
                var tags = ""
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.eventType == XmlPullParser.START_TAG && parser.name == "locales") {
                        tags = parser.getAttributeValue(null, "application_locales") ?: ""
                        break
                    }
                }
                tags
            } catch (e: Exception) {
                ""
            }
        }
    }
}
