/*
 * Collects app-wide helpers in one singleton: pixel conversion from display metrics, formatting of
 * durations, sizes and relative dates with Russian plural forms, text building through
 * GumboProcessor, audio focus, attachment JSON normalisation, content Uri to file path resolution
 * and host classification. Display fields are read once when the object is first touched, so
 * SpacesChatsApp.instance must already be set by then. requestAudioFocus and abandonAudioFocus
 * share audioFocusListener, and hideProgress works on progressDialog and dismissRunnable.
 * Attachment data flows from parseAttachmentList through parseAttachmentJson into parseAttachment,
 * which rewrites the JSON in place before setAttributes. The members at the end forward to
 * util.AppUtils under the names callers use.
 */
package app.attach

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.graphics.Point
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ImageSpan
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.TextView
import android.widget.Toast

import app.chat.callbacks.DispatchTask
import app.chat.callbacks.TaskCase
import app.chat.ui.TextareaDeferredAction
import config.AppConfig
import app.config.TrustedHosts
import app.images.TextViewHolder
import span.BackgroundImageSpan

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.html.GumboProcessor
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel.ExternalVideoAttachModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel.FileAttachModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel.MusicAttachModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel.PictureAttachModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel.VideoAttachModel
import com.alladex.app.cyrinex.views.base.UpdateDrawableTextView

import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt

import org.json.JSONException
import org.json.JSONObject

object AppUtils {
    /**
     * hideProgress removes this runnable from the main handler before hiding, so a post of it that
     * is still pending does not run after the dialog is gone.
     */
    @JvmField
    val dismissRunnable = DialogToggleTask()
    /**
     * Non-null only between requestAudioFocus and abandonAudioFocus; requestAudioFocus checks it,
     * so a second request while it is set does nothing.
     */
    @JvmField
    var audioFocusListener: AudioFocusListener? = null
    /**
     * Keys 0 to 11 follow the 0-based Calendar.MONTH numbering; the names are read from string
     * resources once, when the object is first initialised, and formatDate looks them up by month
     * index.
     */
    @JvmField
    val monthNames = hashMapOf(
        0 to SpacesChatsApp.getString2(2132017846),
        1 to SpacesChatsApp.getString2(2132017735),
        2 to SpacesChatsApp.getString2(2132017942),
        3 to SpacesChatsApp.getString2(2132017356),
        4 to SpacesChatsApp.getString2(2132017966),
        5 to SpacesChatsApp.getString2(2132017882),
        6 to SpacesChatsApp.getString2(2132017881),
        7 to SpacesChatsApp.getString2(2132017383),
        8 to SpacesChatsApp.getString2(2132018274),
        9 to SpacesChatsApp.getString2(2132018106),
        10 to SpacesChatsApp.getString2(2132018099),
        11 to SpacesChatsApp.getString2(2132017576)
    )

    /**
     * Read once at object init; dpToPx multiplies by it. The non-null assertion throws if the
     * application instance is not set yet.
     */
    @JvmField
    val density = SpacesChatsApp.instance!!.resources.displayMetrics.density

    /**
     * densityDpi over the 160 dpi baseline, so a 480 dpi screen gives 3.0.
     */
    @JvmField
    val dpiScale = SpacesChatsApp.instance!!.resources.displayMetrics.densityDpi / 160.0f

    /**
     * Filled by the init block below; it stays at 0 by 0 when the window manager lookup fails.
     */
    @JvmField
    val displaySize = Point()

    /**
     * Pads a single digit with a leading zero: 7 gives "07", 12 stays "12"; used for the hour and
     * minute in formatRelativeDate.
     */
    @JvmStatic
    fun twoDigits(n: Int): String {
        return (if (n < 10) "0" else "") + n
    }

    /**
     * Must come after displaySize is declared, because object initialisation runs in text order
     * and getSize writes into that Point.
     */
    init {
        val metrics = DisplayMetrics()
        // Any failure while reaching the display is logged and swallowed, so object init never
        // fails here and the metrics keep their defaults.
        try {
            val windowManager = SpacesChatsApp.instance!!.getSystemService(Context.WINDOW_SERVICE)
            val wm = windowManager as? WindowManager
            wm?.defaultDisplay?.apply {
                getMetrics(metrics)
                getSize(displaySize)
            }
        } catch (e: Exception) {
            Log.e("ERROR", "Check display size error $e")
        }

        val htcModels = hashSetOf(
            "HTC One V",
            "HTC One S",
            "HTC One X",
            "HTC One XL"
        )
        htcModels.contains(Build.MODEL)
    }

    /**
     * A null Uri or a Uri without a host is rejected before the non-null assertions below. A host
     * matches when it equals one of the three domains or ends with a dot followed by one of them,
     * so a host sharing only a trailing suffix without the dot boundary does not match.
     */
    @JvmStatic
    fun isAppUri(uri: Uri?): Boolean {
        if (uri?.host == null) return false
        return uri.host == AppConfig.host ||
                uri.host!!.endsWith(".${AppConfig.host}") ||
                uri.host == "app-main.example" ||
                uri.host!!.endsWith(".app-main.example") ||
                uri.host == "app-mirror.example" ||
                uri.host!!.endsWith(".app-mirror.example")
    }

    /**
     * Two nulls count as equal and one null does not; otherwise the sizes must match and each pair
     * of elements must be equal by equals, in order.
     */
    @JvmStatic
    fun listsEqual(l1: List<*>?, l2: List<*>?): Boolean {
        return if (l1 == null || l2 == null || l1.size != l2.size) {
            l1 == null && l2 == null
        } else {
            l1.indices.all { l1[it] == l2[it] }
        }
    }

    /**
     * Reads the whole emoji asset into a buffer sized by available(), decodes it as UTF-8 and
     * parses it; an I/O or JSON failure prints the stack trace and returns null.
     */
    @JvmStatic
    fun loadEmojiJson(): JSONObject? {
        return try {
            val inputStream = SpacesChatsApp.instance!!.assets.open("emoji_full.json")
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            val lib = String(buffer, Charset.forName("UTF-8"))
            JSONObject(lib)
        } catch (ex: IOException) {
            ex.printStackTrace()
            null
        } catch (ex1: JSONException) {
            ex1.printStackTrace()
            null
        }
    }

    /**
     * Milliseconds are truncated to whole seconds first. 3725000 ms is 3725 s and gives "1:02:05";
     * 65000 ms gives "1:05"; 5000 ms gives "0:05".
     */
    @JvmStatic
    fun formatDuration(durationMs: Long): String {
        val duration = durationMs / 1000
        return when {
            duration >= 3600 -> String.format("%d:%02d:%02d", duration / 3600, (duration % 3600) / 60, (duration % 3600) % 60)
            duration >= 60 -> String.format("%d:%02d", duration / 60, duration % 60)
            else -> String.format("0:%02d", duration % 60)
        }
    }

    /**
     * Picks a phrase by how far date lies behind now: the caller's now text, minutes ago, today,
     * yesterday or the day before at a time, or a day and short month at a time.
     */
    @JvmStatic
    fun formatRelativeDate(date: Date?, now: String): String {
        // The cached server offset in seconds is subtracted from device time below; if reading it
        // throws, the offset stays 0 and device time is used.
        var serverTimeDiff = 0
        try {
            serverTimeDiff = SpacesChatsApp.instance!!.getCachedTime()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val date2 = Date(Date().time - serverTimeDiff * 1000)
        // Start of today in local time; hours, minutes and seconds are zeroed while the
        // milliseconds are kept.
        val todayCal = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }
        val currentDate = todayCal.time
        val calDate = Calendar.getInstance().apply { setTime(date) }
        val date22 = calDate.time

        // Seconds from date up to the server-adjusted now; negative for a date in the future,
        // which then takes the first branch.
        val diffSeconds = floor((date2.time - date22.time) / 1000.0).toInt()
        // Holds seconds from the start of today back to date; it is negative when date falls later
        // than the start of today.
        val diffMinutes = floor((currentDate.time - date22.time) / 1000.0).toInt()
        // Whole days in that span plus one. Yesterday at 20:00 is 14400 s before midnight, 14400 /
        // 86400 = 0, plus 1 gives 1; two days back at 20:00 is 100800 s, giving 2.
        val diffDays = floor((abs(diffMinutes / 86400) + 1).toDouble()).toInt()
        // A date inside today gives a negative span and is forced to day 0, which selects the
        // today word below.
        val dayNum = if (diffMinutes < 0) 0 else diffDays
        val weeks = floor(dayNum / 7.0).toInt()

        return when {
            // Anything under a minute old, future dates included, returns the caller's now text
            // unchanged.
            diffSeconds < 60 -> now
            diffSeconds < 3600 -> {
                // Minutes round up: 61 s gives 2 and the phrase with the number in front; 60 s
                // gives 1, where the number is left out and only the singular word stays.
                val minutes = ceil(diffSeconds.toFloat() / 60).toInt()
                val minPrefix = if (minutes > 1) "$minutes " else ""
                val minText = pluralForm(minutes, arrayOf("минуту", "минуты", "минут"))
                "$minPrefix$minText назад"
            }
            // dayNum 0, 1 or 2 indexes the three day words in order, followed by the hour and
            // minute of date.
            dayNum < 3 -> {
                val dayText = listOf("сегодня", "вчера", "позавчера")[dayNum]
                val hour = twoDigits(calDate.get(Calendar.HOUR_OF_DAY))
                val minute = twoDigits(calDate.get(Calendar.MINUTE))
                "$dayText в $hour:$minute"
            }
            else -> {
                // Older dates use the default locale's short month names, indexed by the 0-based
                // Calendar.MONTH, after the day of the month.
                val shortMonths = DateFormatSymbols(Locale.getDefault()).shortMonths
                val shortDate = "${calDate.get(Calendar.DAY_OF_MONTH)} ${shortMonths?.get(calDate.get(Calendar.MONTH))}"
                "$shortDate в ${twoDigits(calDate.get(Calendar.HOUR_OF_DAY))}:${twoDigits(calDate.get(Calendar.MINUTE))}"
            }
        }
    }

    /**
     * m is a 0-based key into monthNames; a key outside 0 to 11 has no entry, and the template
     * then prints null in its place.
     */
    @JvmStatic
    fun formatDate(y: Int, m: Int, d: Int): String {
        return "$d ${monthNames[m]} $y"
    }

    // attachDrawableCallbacks under the name the mail message view calls before it shows a full
    // text.
    @JvmStatic
    fun bindMistakeNumberAuto(view: UpdateDrawableTextView?, textSeq: CharSequence) = attachDrawableCallbacks(view, textSeq)

    /**
     * Sets each ImageSpan drawable's callback to view, so the drawables can ask that view to
     * redraw; text that is not Spanned is left untouched.
     */
    @JvmStatic
    fun attachDrawableCallbacks(view: UpdateDrawableTextView?, textSeq: CharSequence) {
        if (textSeq is Spanned) {
            val imageSpans: Array<ImageSpan> = textSeq.getSpans(0, textSeq.length, ImageSpan::class.java)
            imageSpans.forEach { span ->
                span.drawable?.callback = view
            }
        }
    }


    /**
     * The same text building in the form the file page and the author line call it: markdown
     * text (an author line) is laid out inline. The other values do not change the spans made.
     */
    @JvmStatic
    fun buildText(text: String, view: TextView?, isMarkdown: Boolean, withOpenWebView: Boolean, id: String?, fontSize: Int): CharSequence =
        buildText(text, view, inline = isMarkdown)

    /**
     * Builds spans through parseHtml and then hooks their image drawables to view just as
     * attachDrawableCallbacks does. The overload that takes a lambda calls parseHtml directly and
     * skips this hook-up.
     */
    @JvmStatic
    fun buildText(text: String, view: TextView?, inline: Boolean = false, onlyText: Boolean = false, onlyImages: Boolean = false, additionalAction: TextareaDeferredAction? = null): CharSequence {
        val result: CharSequence = parseHtml(view, text, inline, onlyText, onlyImages, additionalAction)
        if (result is Spanned) {
            val imageSpans: Array<ImageSpan> = result.getSpans(0, result.length, ImageSpan::class.java)
            imageSpans.forEach { span ->
                span.drawable?.callback = view
            }
        }
        return result
    }

    /**
     * The form the chat and media screens call, under the parameter names they use: [id] runs
     * after a link in the text is opened; [fontSize] is the size the caller asks the text at (the
     * view keeps its own size here).
     */
    @JvmStatic
    fun buildText(text: String, view: TextView?, isMarkdown: Boolean, withOpenWebView: Boolean, id: (() -> Unit)?, fontSize: Int): CharSequence =
        parseHtml(view, text, isMarkdown, withOpenWebView, false, id)

    /**
     * Null html gives an empty string. Text without "<" or "&" that also fails the digit pattern
     * comes back as the same String; anything else goes through GumboProcessor with the given
     * flags and additionalAction as the link action.
     */
    @JvmStatic
    fun parseHtml(view: TextView?, html: String?, inline: Boolean, onlyText: Boolean, onlyImages: Boolean, additionalAction: (() -> Any?)?): CharSequence {
        return html?.let {
            when {
                // The pattern has to match the whole text: at least one character, one or more
                // digits, then at least one more character, all on one line. "a5b" matches, while
                // "5ab" and "abc" stay plain.
                it.contains("<") || it.contains("&") || Pattern.compile("(.+)\\d+(.+)").matcher(it).matches() -> {
                    GumboProcessor(it)
                        .setInline(inline)
                        .setOnlyText(onlyText)
                        .setOnlyImageTag(onlyImages)
                        .setLinkAdditionalAction(additionalAction)
                        .getSpannable(TextViewHolder(view))
                }
                else -> it
            }
        } ?: ""
    }

    /**
     * Does nothing without an AudioManager or while a listener is already stored. From API 26 it
     * builds a focus request for media playback with music content; earlier versions use the
     * stream-based call with the same listener and gain.
     */
    @JvmStatic
    fun requestAudioFocus(context: Context) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        if (audioManager != null && audioFocusListener == null) {
            audioFocusListener = AudioFocusListener(audioManager)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val playbackAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
                val audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(playbackAttributes)
                    .setOnAudioFocusChangeListener(audioFocusListener!!)
                    .build()
                audioManager.requestAudioFocus(audioFocusRequest)
            } else {
                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
            }
        }
    }

    /**
     * Releases focus with the stored listener and clears the field, so the next requestAudioFocus
     * can run again.
     */
    @JvmStatic
    fun abandonAudioFocus(context: Context) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        if (audioManager != null && audioFocusListener != null) {
            audioManager.abandonAudioFocus(audioFocusListener)
            audioFocusListener = null
        }
    }

    /**
     * scaledDensity includes the user's font scale: with a value of 3.0, 14 sp gives 42 px.
     */
    @JvmStatic
    fun spToPx(sp: Float): Int {
        return (SpacesChatsApp.instance!!.resources.displayMetrics.scaledDensity * sp).roundToInt()
    }

    /**
     * Needs a current activity; the non-null assertion throws when there is none. The fixed string
     * resource is shown through showToast.
     */
    @JvmStatic
    fun showCurrentToast() {
        val activity = SpacesChatsApp.instance!!.getCurrentActivity()!!
        showToast(2132017912, activity)
    }

    @Suppress("SameParameterValue")
    @JvmStatic
    fun showToast(stringId: Int, context: Context) {
        SpacesChatsApp.postToMainThread(DispatchTask(context, stringId, 1))
    }

    /**
     * Divides by 1.25 and truncates: 100 gives 80, 9 gives 7.
     */
    @JvmStatic
    fun scaleDown(size: Int): Int {
        return (size / 1.25).toInt()
    }

    // Вспомогательные функции
    @JvmStatic
    fun pluralForm(number: Int, forms: Array<String>): String {
        val absNum = abs(number)
        val mod100 = absNum % 100
        val mod10 = mod100 % 10

        return when {
            mod100 in 11..19 -> forms[2]
            mod10 in 2..4 -> forms[1]
            mod10 == 1 -> forms[0]
            else -> forms[2]
        }
    }

    @JvmStatic
    fun <T : View> removeFromParent(view: T) {
        val parent = view.parent as ViewGroup?
        parent?.removeView(view)
    }

    /**
     * Truncates after taking the larger of 1 and the scaled value, so the result is never below 1:
     * with density 2.75, 10 dp gives 27, and 0 dp or negative input gives 1.
     */
    @JvmStatic
    fun dpToPx(dp: Float): Int {
        return max(1.0f, AppUtils.density * dp).toInt()
    }

    // Whole dp values, as the avatar sizes of the models come.
    @JvmStatic
    fun dpToPx(dp: Int): Int = dpToPx(dp.toFloat())

    /**
     * Same scaling through TypedValue, truncated, but with no lower limit: 0 dp gives 0 and 10 dp
     * at density 2.75 gives 27.
     */
    @JvmStatic
    fun dpToPxInt(dp: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), SpacesChatsApp.instance!!.resources.displayMetrics).toInt()
    }

    /**
     * One object replacement character carries the ImageSpan; its drawable comes from
     * AssetImageGetter for path, and path is kept as the span's source. The exclusive-exclusive
     * flags stop text typed at either edge from joining the span.
     */
    @JvmStatic
    fun createImageSpanForPath(path: String): SpannableStringBuilder {
        val ssb = SpannableStringBuilder()
        ssb.append("\ufffc")
        ssb.setSpan(
            ImageSpan(AssetImageGetter().getDrawable(path), path),
            0, ssb.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return ssb
    }

    /**
     * This one and the two formats below are created once, with the locale in force at object
     * init; formatTimestamp picks one of them.
     */
    @JvmField
    @SuppressLint("SimpleDateFormat")
    val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    @JvmField
    @SuppressLint("SimpleDateFormat")
    val dateTimeFormat = SimpleDateFormat("dd MMM HH:mm", Locale.getDefault())

    @JvmField
    @SuppressLint("SimpleDateFormat")
    val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())

    /**
     * time is in Unix seconds; multiplying by 1000L keeps the product in Long range, since the
     * millisecond value overflows Int.
     */
    @JvmStatic
    fun formatTimestamp(time: Int): String {
        val date = Date(time * 1000L)
        val nowCal = Calendar.getInstance()
        val timeCal = Calendar.getInstance().apply { setTime(date) }

        // The day of the year is compared together with the year, because the same day number
        // comes back every year. Today gives hour and minute, an earlier day of this year adds day
        // and month, and other years show day, month and year.
        val formatter = when {
            timeCal.get(Calendar.DAY_OF_YEAR) == nowCal.get(Calendar.DAY_OF_YEAR) &&
                    timeCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR) -> timeFormat
            timeCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR) -> dateTimeFormat
            else -> dateFormat
        }
        return formatter.format(date)
    }

    /**
     * Uses 1024 steps with one decimal place and the default locale's decimal separator: 1023
     * gives "1023 B", 1536 gives 1.5 KB and 5242880 gives 5.0 MB.
     */
    @JvmStatic
    fun formatFileSize(size: Long): String {
        return if (size < 1024) {
            String.format(Locale.getDefault(), "%d B", size)
        } else if (size < 1024 * 1024) {
            String.format(Locale.getDefault(), "%.1f KB", size / 1024.0f)
        } else if (size < 1024 * 1024 * 1024) {
            String.format(Locale.getDefault(), "%.1f MB", size / 1024.0f / 1024.0f)
        } else {
            String.format(Locale.getDefault(), "%.1f GB", size / 1024.0f / 1024.0f / 1024.0f)
        }
    }

    /**
     * Replaces markers with a bracketed placeholder taken from a string resource, in two passes:
     * first the BackgroundImageSpans whose tag is the Int 1, then text matched by the colon
     * pattern.
     */
    @JvmStatic
    fun replaceMarkers(ssb: SpannableStringBuilder) {
        val spans: Array<BackgroundImageSpan> = ssb.getSpans(0, ssb.length, BackgroundImageSpan::class.java)
        val placeholder = "[${SpacesChatsApp.getString2(2132018308)}]"

        spans.forEach { span ->
            val tag = span.tag
            if (tag is Int && tag == 1) {
                // Start and end are read before removeSpan, because a span that has been removed
                // no longer reports a position in the builder.
                val start = ssb.getSpanStart(span)
                val end = ssb.getSpanEnd(span)
                ssb.removeSpan(span)
                ssb.replace(start, end, placeholder)
            }
        }

        // Matches a colon, word characters, then a digit repeated once, so ":smile11" and ":a22"
        // match.
        val pattern = Pattern.compile(":\\w+?(\\d)\\1")
        var matcher = pattern.matcher(ssb)
        while (matcher.find()) {
            ssb.replace(matcher.start(), matcher.end(), placeholder)
            // Each replacement changes the builder's length, so a new matcher is made and
            // searching starts again from the beginning.
            matcher = pattern.matcher(ssb)
        }
    }

    /**
     * Puts a plain-text clip with a fixed label on the clipboard, then always shows a short toast
     * with title or a default resource string, even when the clipboard service is missing.
     */
    @JvmStatic
    fun copyToClipboard(preparedText: CharSequence, title: String?) {
        val clipboard = SpacesChatsApp.instance!!.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        val clip = ClipData.newPlainText("label", preparedText)

        clipboard?.setPrimaryClip(clip)

        SpacesChatsApp.instance!!.showToast(
            Toast.LENGTH_SHORT,
            title ?: SpacesChatsApp.getString2(2132017565)
        )
    }

    /**
     * Appends an underscore and a millisecond timestamp to name, so "photo" becomes photo_
     * followed by the timestamp; a null name shows up as the text null. No extension is added.
     */
    @JvmStatic
    fun generateFileName(name: String?): String {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(Date())
        return "${name}_$timeStamp${if (TextUtils.isEmpty("")) "" else "."}"
    }

    /**
     * The part after the last dot becomes the suffix and the parts before it are joined again with
     * a trailing dot. "report.final.pdf" gives the prefix "report.final." and the suffix ".pdf",
     * and createTempFile puts random digits between them. A name with no dot keeps the whole name
     * as prefix and gets the default ".tmp" suffix. createTempFile rejects a prefix shorter than
     * three characters.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun createTempDownloadFile(name: String): File {
        var fileExtension: String? = null
        val parts = "\\.".toRegex().split(name, 0).toTypedArray()
        val newNameBuilder = StringBuilder(name)

        if (parts.size > 1) {
            fileExtension = "." + parts[parts.size - 1]
            newNameBuilder.setLength(0)
            for (i in 0 until parts.size - 1) {
                newNameBuilder.append(parts[i]).append(".")
            }
        }

        // Files go to the public Downloads directory; it is created if missing, and an unusable
        // directory makes createTempFile throw the declared IOException.
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        if (!storageDir.exists()) {
            storageDir.mkdirs()
        }

        return File.createTempFile(newNameBuilder.toString(), fileExtension, storageDir)
    }

    // Логика парсинга вложений
    @JvmStatic
    fun parseAttachment(attachmentJsonVal: JSONObject, typeP: Int, forDetailView: Boolean): AttachModel? {
        var type = typeP
        var attributesJson = attachmentJsonVal
        var attachModel: AttachModel? = null
        try {
            // Type 5 is reclassified only in list view. "mp3" or a playURL makes it music (6). A
            // videoRes key at the top, in preview.player or in player makes it video (25). A
            // preview object with extType missing or 7, or extType 7, or "gif" makes it a picture
            // (7) unless haveThumb is present. Otherwise it stays a file; a gif that has haveThumb
            // stays 5.
            if (type == 5 && !forDetailView) {
                val fileExt = attachmentJsonVal.optString("fileext", "")
                if ("mp3" == fileExt || attachmentJsonVal.has("playURL")) {
                    type = 6
                } else {
                    if (attachmentJsonVal.has("videoRes") ||
                            (attachmentJsonVal.optJSONObject("preview") != null &&
                                    attachmentJsonVal.getJSONObject("preview").optJSONObject("player") != null &&
                                    attachmentJsonVal.getJSONObject("preview").getJSONObject("player").has("videoRes")) ||
                            (attachmentJsonVal.optJSONObject("player") != null &&
                                    attachmentJsonVal.getJSONObject("player").has("videoRes"))) {
                        type = 25
                    } else if ((attachmentJsonVal.has("preview") &&
                                    (!attachmentJsonVal.has("extType") || attachmentJsonVal.getInt("extType") == 7) &&
                                    !attachmentJsonVal.isNull("preview") && attachmentJsonVal.get("preview") is JSONObject) ||
                            (attachmentJsonVal.has("extType") && attachmentJsonVal.getInt("extType") == 7 ||
                                    "gif" == fileExt)) {
                        if (!attachmentJsonVal.has("haveThumb")) {
                            type = 7
                        }
                    }
                }
            }

            // 7 is a picture, 25 a video, 82 an external video, 6 music; every other type, 5
            // included, becomes a file.
            when (type) {
                7 -> {
                    attachModel = PictureAttachModel()
                    // With a preview object, links and flags are taken from it. downloadLinkSSL
                    // wins over downloadLink for fullLink, and size must be an object with integer
                    // height and width, or a JSONException ends the parse.
                    if (attachmentJsonVal.has("preview") && !attachmentJsonVal.isNull("preview")) {
                        val preview = attachmentJsonVal.getJSONObject("preview")
                        if (preview.has("ratio")) {
                            attachmentJsonVal.put("ratio", preview.get("ratio"))
                        }
                        if (preview.has("downloadLinkSSL")) {
                            attachmentJsonVal.put("fullLink", preview.get("downloadLinkSSL"))
                        } else if (preview.has("downloadLink")) {
                            attachmentJsonVal.put("fullLink", preview.get("downloadLink"))
                        }
                        if (preview.has("previewURL")) {
                            attachmentJsonVal.put("thumbLink", preview.get("previewURL"))
                        }
                        if (preview.has("size")) {
                            attachmentJsonVal.put("height", preview.getJSONObject("size").getInt("height"))
                            attachmentJsonVal.put("width", preview.getJSONObject("size").getInt("width"))
                        }
                        if (preview.has("showLink")) {
                            attachmentJsonVal.put("link", preview.get("showLink"))
                        }
                        if (preview.has("hidden")) {
                            attachmentJsonVal.put("hidden", preview.get("hidden"))
                        }
                        if (preview.has("showLinkUnblurred")) {
                            attachmentJsonVal.put("showLinkUnblurred", preview.get("showLinkUnblurred"))
                        }
                    } else {
                        // Without a preview the same keys are read from the top level; showLink
                        // fills fullLink only when no download link was found, and always sets
                        // link.
                        if (attachmentJsonVal.has("previewURL")) {
                            attachmentJsonVal.put("thumbLink", attachmentJsonVal.get("previewURL"))
                        }
                        if (attachmentJsonVal.has("downloadLinkSSL")) {
                            attachmentJsonVal.put("fullLink", attachmentJsonVal.get("downloadLinkSSL"))
                        } else if (attachmentJsonVal.has("downloadLink")) {
                            attachmentJsonVal.put("fullLink", attachmentJsonVal.get("downloadLink"))
                        }
                        if (attachmentJsonVal.has("showLink")) {
                            if (!attachmentJsonVal.has("fullLink") || attachmentJsonVal.isNull("fullLink")) {
                                attachmentJsonVal.put("fullLink", attachmentJsonVal.get("showLink"))
                            }
                            attachmentJsonVal.put("link", attachmentJsonVal.get("showLink"))
                        }
                        if (attachmentJsonVal.has("size")) {
                            attachmentJsonVal.put("height", attachmentJsonVal.getJSONObject("size").getInt("height"))
                            attachmentJsonVal.put("width", attachmentJsonVal.getJSONObject("size").getInt("width"))
                        }
                    }
                }
                25 -> {
                    attachModel = VideoAttachModel()
                    var showLink = ""
                    // The hash is set aside first, because attributesJson may switch to the player
                    // object below and the hash has to be copied onto it.
                    if (attachmentJsonVal.has("hash")) {
                        showLink = attachmentJsonVal.getString("hash")
                    }
                    var preview: JSONObject? = null
                    if (attachmentJsonVal.has("preview") && !attachmentJsonVal.isNull("preview")) {
                        preview = attachmentJsonVal.getJSONObject("preview")
                    } else if (attachmentJsonVal.has("player")) {
                        preview = attachmentJsonVal
                    }
                    if (preview != null) {
                        // Attributes of a video come from its player object when there is one
                        if (preview.has("player")) {
                            // When a player exists, the model gets the player object plus the
                            // copied fields, not the root; nid and id handling later also applies
                            // to the player.
                            attributesJson = preview.getJSONObject("player")
                        }
                        if ("" != showLink) {
                            attributesJson.put("hash", showLink)
                        }
                        if (preview.has("previewURL")) {
                            attributesJson.put("thumbLink", preview.get("previewURL"))
                            attributesJson.put("tinyThumbLink", preview.get("previewURL"))
                        }
                        if (preview.has("filename")) {
                            attributesJson.put("title", preview.get("filename"))
                        }
                        if (preview.has("size")) {
                            attributesJson.put("height", preview.getJSONObject("size").getInt("height"))
                            attributesJson.put("width", preview.getJSONObject("size").getInt("width"))
                        }
                        if (preview.has("durationValue")) {
                            attributesJson.put("durationValue", preview.get("durationValue"))
                        }
                        if (preview.has("hidden")) {
                            attributesJson.put("hidden", preview.get("hidden"))
                        }
                        if (preview.has("showLinkUnblurred")) {
                            attributesJson.put("showLinkUnblurred", preview.get("showLinkUnblurred"))
                        }
                    }
                    // isNull also holds for a missing key, so the previewURL of the attributes
                    // object fills both thumb keys whenever thumbLink is absent or null.
                    if (attributesJson.has("previewURL") && attributesJson.isNull("thumbLink")) {
                        attributesJson.put("thumbLink", attributesJson.get("previewURL"))
                        attributesJson.put("tinyThumbLink", attributesJson.get("previewURL"))
                    }
                }
                82 -> {
                    attachModel = ExternalVideoAttachModel()
                    var showLink = ""
                    if (attachmentJsonVal.has("hash")) {
                        showLink = attachmentJsonVal.getString("hash")
                    }
                    var preview: JSONObject? = null
                    if (attachmentJsonVal.has("preview") && !attachmentJsonVal.isNull("preview")) {
                        preview = attachmentJsonVal.getJSONObject("preview")
                    } else if (attachmentJsonVal.has("player")) {
                        preview = attachmentJsonVal
                    }
                    if (preview != null) {
                        // Unlike the video branch, the player object is required here: a preview
                        // without one throws, the exception is logged and setAttributes is not
                        // reached. The file name is copied as filename, not title.
                        attributesJson = preview.getJSONObject("player")
                        if ("" != showLink) {
                            attributesJson.put("hash", showLink)
                        }
                        if (preview.has("previewURL")) {
                            attributesJson.put("thumbLink", preview.get("previewURL"))
                        }
                        if (preview.has("filename")) {
                            attributesJson.put("filename", preview.get("filename"))
                        }
                        if (preview.has("size")) {
                            attributesJson.put("height", preview.getJSONObject("size").getInt("height"))
                            attributesJson.put("width", preview.getJSONObject("size").getInt("width"))
                        }
                        if (preview.has("durationValue")) {
                            attributesJson.put("durationValue", preview.get("durationValue"))
                        }
                    }
                }
                // Top-level fields are mapped first and player fields are applied after them, so
                // values from the player overwrite thumbs, link, title and duration; cover is
                // copied only when it is present and not null.
                6 -> {
                    val player = if (attachmentJsonVal.has("player")) attachmentJsonVal.getJSONObject("player") else null
                    attachModel = MusicAttachModel()
                    if (attachmentJsonVal.has("previewURL")) {
                        attachmentJsonVal.put("thumbLink", attachmentJsonVal.get("previewURL"))
                        attachmentJsonVal.put("tinyThumbLink", attachmentJsonVal.get("previewURL"))
                    }
                    if (attachmentJsonVal.has("playURL")) {
                        attachmentJsonVal.put("link", attachmentJsonVal.get("playURL"))
                    }
                    if (attachmentJsonVal.has("filename")) {
                        attachmentJsonVal.put("title", attachmentJsonVal.get("filename"))
                    }
                    if (attachmentJsonVal.has("duration")) {
                        attachmentJsonVal.put("duration", attachmentJsonVal.get("duration"))
                    }
                    if (player != null) {
                        if (player.has("previewURL")) {
                            attachmentJsonVal.put("thumbLink", player.get("previewURL"))
                            attachmentJsonVal.put("tinyThumbLink", player.get("previewURL"))
                        }
                        if (player.has("playURL")) {
                            attachmentJsonVal.put("link", player.get("playURL"))
                        }
                        if (player.has("cover") && !player.isNull("cover")) {
                            attachmentJsonVal.put("cover", player.get("cover"))
                        }
                        if (player.has("title")) {
                            attachmentJsonVal.put("title", player.get("title"))
                        }
                        if (player.has("artist")) {
                            attachmentJsonVal.put("artist", player.get("artist"))
                        }
                        if (player.has("duration")) {
                            attachmentJsonVal.put("duration", player.get("duration"))
                        }
                    }
                }
                else -> {
                    // Any other type is a file. Preview values are copied first, and
                    // downloadBox.downloadURL then overwrites link because it is applied later.
                    attachModel = FileAttachModel()
                    if (attachmentJsonVal.has("preview") && !attachmentJsonVal.isNull("preview")) {
                        val preview = attachmentJsonVal.getJSONObject("preview")
                        if (preview.has("ratio")) {
                            attachmentJsonVal.put("ratio", preview.get("ratio"))
                        }
                        if (preview.has("downloadLinkSSL")) {
                            attachmentJsonVal.put("fullLink", preview.get("downloadLinkSSL"))
                        } else if (preview.has("downloadLink")) {
                            attachmentJsonVal.put("fullLink", preview.get("downloadLink"))
                        }
                        if (preview.has("previewURL")) {
                            attachmentJsonVal.put("thumbLink", preview.get("previewURL"))
                        }
                        if (preview.has("showLink")) {
                            attachmentJsonVal.put("link", preview.get("showLink"))
                        }
                    }
                    if (attachmentJsonVal.has("downloadBox")) {
                        val downloadBox = attachmentJsonVal.getJSONObject("downloadBox")
                        if (downloadBox.has("downloadURL")) {
                            attachmentJsonVal.put("link", downloadBox.getString("downloadURL"))
                        }
                    }
                }
            }

            // Runs on whichever object ended up as attributesJson, so for videos nid is copied
            // onto the player object.
            if (attributesJson.has("nid")) {
                attributesJson.put("id", attributesJson.get("nid"))
            }
            // Every branch of the when above assigns attachModel, so the assertion holds once that
            // point is reached.
            attachModel!!.setAttributes(attributesJson)
        } catch (e: JSONException) {
            Log.e("ERROR", e.toString())
        }

        // Picture, music, video and external video models whose main content is still null after
        // setAttributes are dropped as null; file models come back as they are.
        return when {
            attachModel is PictureAttachModel && (attachModel as PictureAttachModel).picture == null -> null
            attachModel is MusicAttachModel && (attachModel as MusicAttachModel).audio == null -> null
            attachModel is VideoAttachModel && (attachModel as VideoAttachModel).video == null -> null
            attachModel is ExternalVideoAttachModel && (attachModel as ExternalVideoAttachModel).externalVideo == null -> null
            else -> attachModel
        }
    }

    @JvmStatic
    fun parseAttachmentJson(attachmentJson: JSONObject, forDetailView: Boolean): AttachModel? {
        // content_type wins over type; with neither key the type is 0 and the file branch is
        // taken.
        val typeP = attachmentJson.optInt("content_type", attachmentJson.optInt("type"))
        return parseAttachment(attachmentJson, typeP, forDetailView)
    }

    /**
     * Scans six array keys in a fixed order and parses each element in list mode. A model that
     * equals one already in attaches is skipped, so the first one seen is kept. A key whose value
     * is not an array throws a JSONException, which skips only that key.
     */
    @JvmStatic
    fun parseAttachmentList(jsonObject: JSONObject, attaches: MutableList<AttachModel>) {
        val attrParams = arrayOf("tile_items", "list_items", "pictures", "files", "musics", "videos")

        for (param in attrParams) {
            if (jsonObject.has(param)) {
                try {
                    val ob = jsonObject.getJSONArray(param)

                    requireNotNull(ob)

                    for (i in 0 until ob.length()) {
                        var ch: JSONObject? = null
                        try {
                            ch = ob.get(i) as JSONObject
                        } catch (ex: JSONException) {
                            ex.printStackTrace()
                            throw IOException("")
                        }

                        ch?.let {
                            val model = parseAttachmentJson(it, false)
                            if (model != null && !attaches.contains(model)) {
                                attaches.add(model)
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    // Функции доступа к файлу и обработки Uri
    @JvmStatic
    fun queryDataPath(app: SpacesChatsApp, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
        // uri must not be null. Returns the _data column of the first row, or null when there is
        // no cursor, no row or no such column. The cursor is closed on every path.
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        var cursor = app.getContentResolver().query(uri!!, projection, selection, selectionArgs, null)

        try {
            if (cursor != null && cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                if (columnIndex >= 0) return cursor.getString(columnIndex)
            }
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * The extension is taken from the Uri text and mapped through MimeTypeMap, so ".../a.png"
     * gives image/png; an unknown or missing extension falls back to application/octet-stream.
     */
    @JvmStatic
    fun getMimeType(uri: Uri): String {
        val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
        var mimeType: String? = null
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }
        return mimeType ?: "application/octet-stream"
    }

    /**
     * Document Uris are resolved by authority: external storage, downloads and media. Other
     * content Uris are queried for their data column, and file Uris return their path. Any other
     * Uri, a document Uri from another authority included, gives null.
     */
    @JvmStatic
    fun getPathFromUri(uri: Uri): String? {
        val app = SpacesChatsApp.instance!!
        if (DocumentsContract.isDocumentUri(app, uri)) {
            when (uri.authority) {
                "com.android.externalstorage.documents" -> {
                    val docId = DocumentsContract.getDocumentId(uri)
                    // Ids have the form volume, colon, relative path; an id without a colon has no
                    // split[1] and throws.
                    val split = ":".toRegex().split(docId, 0).toTypedArray()
                    val type = split[0]

                    if ("primary".equals(type, ignoreCase = true)) {
                        // The primary volume maps straight onto the external storage directory:
                        // "primary:Download/a.txt" becomes that directory followed by
                        // "/Download/a.txt".
                        return "${Environment.getExternalStorageDirectory()}/${split[1]}"
                    } else {
                        val id = split[1]
                        // Other volumes are located through the app's external cache directories;
                        // the path is returned only when the file exists and can be read,
                        // otherwise two fixed path forms are tried and the method ends with null.
                        val root = getExternalStorageRoot(app, type)
                        if (root != null) {
                            val path = "$root/$id"
                            val file = File(path)
                            return if (file.exists() && file.canRead()) path else null
                        } else {
                            var path = "storage/$type/$id"
                            var file = File(path)
                            if (file.exists() && file.canRead()) return path
                            path = "storage/sdcard1/$id"
                            file = File(path)
                            if (file.exists() && file.canRead()) return path
                        }
                    }
                }
                "com.android.providers.downloads.documents" -> {
                    val docId = DocumentsContract.getDocumentId(uri)
                    // The downloads document id must be numeric; other ids return null.
                    val numericId = docId.toLongOrNull() ?: return null
                    // The numeric id is appended to the public downloads content Uri and its data
                    // column is read.
                    val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), numericId
                    )
                    return queryDataPath(app, contentUri, null, null)
                }
                "com.android.providers.media.documents" -> {
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = ":".toRegex().split(docId, 0).toTypedArray()
                    val type = split[0]

                    val contentUri = when (type) {
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        else -> null
                    } ?: return null
                    // An id like "image:42" queries the matching MediaStore table for _id 42.
                    // Other types return null.
                    return queryDataPath(app, contentUri, "_id=?", arrayOf(split[1]))
                }
            }
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.scheme, ignoreCase = true)) {
            // Plain content Uris are queried directly for their data column, with no selection.
            return queryDataPath(app, uri, null, null)
        } else if (ContentResolver.SCHEME_FILE.equals(uri.scheme, ignoreCase = true)) {
            // File Uris carry the path directly.
            return uri.path
        }
        return null
    }

    /**
     * Returns the part of an external cache path up to and including tag. With a cache dir of
     * /storage/VOL/Android/data/pkg/cache and tag VOL it gives /storage/VOL. Null entries, for
     * volumes that are not mounted, are skipped; no match gives null.
     */
    @JvmStatic
    fun getExternalStorageRoot(context: Context, tag: String): String? {
        val externalCacheDirs: Array<File?> = context.externalCacheDirs ?: return null
        for (cacheDir in externalCacheDirs) {
            if (cacheDir != null) {
                cacheDir.getAbsolutePath()?.let { absolutePath ->
                    val ix = absolutePath.indexOf(tag, 0)
                    if (ix != -1) {
                        return absolutePath.substring(0, ix) + tag
                    }
                }
            }
        }
        return null
    }

    /**
     * The same pattern parseHtml compiles on every call, compiled once here so extractUrls decides
     * in the same way which text needs parsing.
     */
    private val springsRegExp: Pattern = Pattern.compile("(.+)\\d+(.+)")

    /**
     * Runs the processor with no holder only to collect its links; text that parseHtml would
     * return as plain gives an empty list.
     */
    @JvmStatic
    fun extractUrls(text: String): ArrayList<String> {
        if (text.contains("<") || text.contains("&") || springsRegExp.matcher(text).matches()) {
            val processor = GumboProcessor(text)
            processor.getSpannable(null)
            return processor.urls
        }
        return ArrayList()
    }

    /**
     * A null view, or an input method manager that is not active, ends the call early; otherwise
     * the keyboard of the view's window is hidden with no flags.
     */
    @JvmStatic
    fun hideKeyboard(view: View?) {
        if (view == null) return
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (!imm.isActive) return
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * hideProgress dismisses it and then sets it to null.
     */
    @JvmField
    var progressDialog: ProgressDialog? = null

    /**
     * Cancels a pending dismissRunnable first on any thread. Off the main thread it posts
     * TaskCase(1) to the main thread and returns. On the main thread it dismisses only while the
     * owner activity exists and is not destroyed; a dialog that is not showing stays in the field.
     */
    @JvmStatic
    fun hideProgress() {
        val app = SpacesChatsApp.instance!!
        val mainHandler: android.os.Handler = app.mainHandler

        mainHandler.removeCallbacks(dismissRunnable)

        if (Looper.myLooper() != Looper.getMainLooper()) {
            SpacesChatsApp.postToMainThread(TaskCase(1))
        } else {
            progressDialog?.let {
                if (it.isShowing) {
                    val currentContext = it.ownerActivity
                    if (currentContext != null && !currentContext.isDestroyed) {
                        it.dismiss()
                    }
                    progressDialog = null
                }
            }
        }
    }

    /**
     * Three separate tests decide: the hostRex whole-name match, domain-or-subdomain of two game
     * domains, and an exact match on one more host; a Uri without a host is rejected.
     */
    @JvmStatic
    fun isGameHost(uri: Uri) : Boolean {
        val host = uri.host ?: return false

        val gameMatch = hostRex.matcher(host).matches()
        val spacesGames = isDomainOrSubdomain(host, "play-hub.example")
        val spacesMobi = isDomainOrSubdomain(host, "mobile-games.example")
        val keepersMobi = "tower-guard.example" == host

        return gameMatch || spacesGames || spacesMobi || keepersMobi
    }

    /**
     * The dot in the suffix check makes a host match only the domain itself or one of its
     * subdomains, not a name that merely ends with the same letters.
     */
    private fun isDomainOrSubdomain(host: String, domain: String): Boolean {
        return host == domain || host.endsWith(".$domain")
    }

    /**
     * Anchored at both ends and used with matches(), so only one of the listed labels directly
     * under one of the two portal domains passes; deeper subdomains do not.
     */
    private val hostRex = Pattern.compile("^(br|aquatika|bratva|bt|drako|farma|ferma|gbn|generals|gfarm|" +
        "gonki|hata|heroes|li|looters|mdog|millioner-online|mt|naemniki|nazone|nebomobi|redline|sb|vi|" +
        "vkletke|voindorog|voyna|wartank|wekings)\\." +
        "(social-portal\\.example|social-short\\.example)$")

    /**
     * True only when Google Play services reports success, whose result code is 0.
     */
    @JvmStatic
    fun hasPermission(context: Context): Boolean {
        return com.google.android.gms.common.GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == 0
    }

    /**
     * True when the lowercased full URL contains "oauth" or the host contains one of three fixed
     * login host fragments. uri and its host must be non-null for the assertions to hold.
     */
    @JvmStatic
    fun isOAuthUri(uri: Uri?): Boolean {
        val url = uri.toString()
        val host = uri!!.host
        val lowerCaseUrl = url.lowercase(Locale.getDefault())

        val containsOauth = lowerCaseUrl.contains("oauth")

        return containsOauth || host!!.contains("login.vk") || host.contains("id.vk") || host.contains("account.mail")
    }

    /**
     * Checks the TrustedHosts list the same way, matching a listed host or one of its subdomains;
     * the first hit returns true.
     */
    @JvmStatic
    fun isKnownHost(uri: Uri): Boolean {
        val host = uri.host ?: return false
        for (sb in TrustedHosts.hosts) {
            val value = "." + sb
            if (host == sb || host.endsWith(value)) return true
        }
        return false
    }

    /**
     * Combines app, file-storage and game hosts; hosts from TrustedHosts are not part of this
     * check.
     */
    @JvmStatic
    fun isTrustedUri(uri: Uri): Boolean {
        val host = uri.host
        return isAppUri(uri) || isFileHost(host) || isGameHost(uri)
    }

    /**
     * Only subdomains of the four storage domains match, because each check needs a leading dot;
     * the bare domains and a null host give false.
     */
    @JvmStatic
    fun isFileHost(host: String?): Boolean {
        return host?.let {
            it.endsWith(".short-store.example") ||
                    it.endsWith(".pics-store.example") ||
                    it.endsWith(".member-store.example") ||
                    it.endsWith(".bulk-store.example")
        } ?: false
    }

    fun toCharSequence(text: String?): CharSequence {
        return parseHtml(null, text, false, false, false, null)
    }

    // The resource, image and thread helpers of util.AppUtils, so that one AppUtils serves every caller.

    @JvmStatic
    fun getColor(resId: Int): Int = util.AppUtils.getColor(resId)

    // The app's Room database, built once and kept on the app.
    @JvmStatic
    fun getDatabase(): com.alladex.app.cyrinex.room.AppDatabase = util.AppUtils().getDatabase()

    /**
     * Same database as getDatabase.
     */
    @JvmStatic
    fun db(): com.alladex.app.cyrinex.room.AppDatabase = getDatabase()

    /**
     * Same database as getDatabase.
     */
    @JvmStatic
    fun database(): com.alladex.app.cyrinex.room.AppDatabase = getDatabase()

    // The database under the name the message store task reaches it by.
    @JvmStatic
    fun getSessionKey(): com.alladex.app.cyrinex.room.AppDatabase = getDatabase()

    /**
     * Forwards to the drawable lookup of util.AppUtils.
     */
    @JvmStatic
    fun getDrawable(resId: Int): android.graphics.drawable.Drawable = util.AppUtils.getDrawable(resId)

    /**
     * Forwards to util.AppUtils.resolveContext with the optional context.
     */
    @JvmStatic
    fun resolveContext(ctx_opt: Context?): Context = util.AppUtils.resolveContext(ctx_opt)

    /**
     * Forwards to util.AppUtils.getDimension2.
     */
    @JvmStatic
    fun getDimension2(resId: Int): Float = util.AppUtils.getDimension2(resId)

    /**
     * Forwards to the same getDimension2, so both dimension helpers return the same value.
     */
    @JvmStatic
    fun getDimension(resId: Int): Float = util.AppUtils.getDimension2(resId)

    /**
     * Forwards to util.AppUtils.getString.
     */
    @JvmStatic
    fun getString(resourceId: Int): String = util.AppUtils.getString(resourceId)

    /**
     * Format arguments are spread into util.AppUtils.getFormattedString.
     */
    @JvmStatic
    fun getString(resourceId: Int, vararg formatArgs: Any): String =
        util.AppUtils.getFormattedString(resourceId, *formatArgs)

    /**
     * Same lookup as getString with one argument.
     */
    @JvmStatic
    fun getString2(resourceId: Int): String = util.AppUtils.getString(resourceId)

    /**
     * Same as the vararg getString, but the arguments may be null.
     */
    @JvmStatic
    fun getFormattedString(resId: Int, vararg formatArgs: Any?): String =
        util.AppUtils.getFormattedString(resId, *formatArgs)

    /**
     * Both this and the next method forward to util.AppUtils.postToMainThread.
     */
    @JvmStatic
    fun postToMainThread(runnable: Runnable) = util.AppUtils.postToMainThread(runnable)
    fun postUiCommand(runnable: Runnable) = util.AppUtils.postToMainThread(runnable)

    /**
     * Forwards to util.AppUtils.runOnUiThread.
     */
    @JvmStatic
    fun runOnUiThread(runnable: Runnable) = util.AppUtils.runOnUiThread(runnable)

    /** Runs the task off the main thread: on the main thread it goes to the background handler. */
    @JvmStatic
    fun runAsync(runnable: Runnable) = util.AppUtils.runOnUiThread(runnable)

    /**
     * Forwards to util.AppUtils.loadPlaceholderImage with the same arguments.
     */
    @JvmStatic
    fun loadPlaceholderImage(url: String, targetImageView: android.widget.ImageView?) =
        util.AppUtils.loadPlaceholderImage(url, targetImageView)

    /**
     * Forwards to util.AppUtils.loadTransformedImage with the same arguments.
     */
    @JvmStatic
    fun loadTransformedImage(url: String, targetImageView: android.widget.ImageView?) =
        util.AppUtils.loadTransformedImage(url, targetImageView)

    /**
     * Forwards to util.AppUtils.loadImageWithCallback; the url may be null here.
     */
    @JvmStatic
    fun loadImageWithCallback(url: String?, targetImageView: android.widget.ImageView?) =
        util.AppUtils.loadImageWithCallback(url, targetImageView)

    /**
     * Forwards the url and listener to util.AppUtils.loadBitmapWithListener.
     */
    @JvmStatic
    fun loadBitmapWithListener(url: String, listener: hpack.ImageLoadCallback?) =
        util.AppUtils.loadBitmapWithListener(url, listener)

    // The picker's thumbnails: the image scaled to its view.
    @JvmStatic
    fun loadScaledImage2(url: String?, image: android.widget.ImageView?) = util.AppUtils.loadScaledImage(url, image)

    // A bitmap for listener, under the name the mail header loads the contact's avatar by.
    @JvmStatic
    fun loadImage(url: String?, listener: hpack.ImageLoadCallback?) = loadBitmapWithListener(url ?: "", listener)

    /**
     * Goes through dpToPxInt, so 0 dp gives 0 px.
     */
    @JvmStatic
    fun dp(dp: Int): Int = dpToPxInt(dp)

    /**
     * Goes through the Float dpToPx, so the result is never below 1.
     */
    @JvmStatic
    fun floatDpToPx(dp: Float): Int = dpToPx(dp)

    /**
     * Another name for removeFromParent.
     */
    @JvmStatic
    fun <T : View> detachFromParent(view: T) = removeFromParent(view)

    /**
     * Same target as loadScaledImage2.
     */
    @JvmStatic
    fun loadScaledImage(url: String?, image: android.widget.ImageView?) = util.AppUtils.loadScaledImage(url, image)

    /** A string resource's text, under the name the file page reads it by. */
    @JvmStatic
    fun toString(resId: Int): String = getString(resId)

    /** Puts the session key into params under key, as Logger2.addSessionKey does. */
    @JvmStatic
    fun putSessionKey(app: Context?, params: app.upload.RequestParams, key: String) =
        logging.Logger2.addSessionKey(app, params, key)

    /** The helpers themselves, for callers that reach them through an instance. */
    @JvmStatic
    val instance: AppUtils
        get() = this
}
