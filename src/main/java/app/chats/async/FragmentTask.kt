/*
 * Wraps one of several jobs in a Runnable: the mode number picks the job, and an int code plus
 * three untyped slots carry its inputs. Each constructor fills the same fields in a different
 * argument order. run() casts the slots back to the types that mode's branch expects, so a caller
 * passing other types gets a ClassCastException. Modes 0 to 4 handle a contact-search result, an
 * image-span swap, a transport attempt, a contact update and a failed message; any other mode
 * shows a snackbar.
 */
package app.chats.async

import app.chat.async.ContactListLoader
import app.chat.async.MessageListLoader
import span.BackgroundImageSpan
import app.glue.MediaViewerActivity
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.widget.TextView

import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.models.mail.MessageModel
import com.alladex.app.cyrinex.models.search_contacts.SearchEmailModel
import com.alladex.app.cyrinex.ui.contacts.fragments.NewMessageFragment

import java.util.Arrays
import java.util.HashSet
import java.util.regex.Pattern

import org.json.JSONException
import org.json.JSONObject

class FragmentTask : Runnable {
    // selects the task performed by run()
    val mode: Int
    /**
     * Its meaning depends on mode: an error code in modes 0 and 4, a span position in mode 1, an
     * attempt number in mode 2, a dataStore key in mode 3 and the snackbar argument otherwise.
     */
    val code: Int
    val `object`: Any?
    val `object2`: Any?
    val `object3`: Any?

    constructor(errorCode: Int, fragment: NewMessageFragment?, data: JSONObject?, email: SearchEmailModel?) {
        // Always mode 0: the fragment goes in the first slot, the JSON payload in the second and
        // the searched address in the third.
        mode = 0
        code = errorCode
        `object` = fragment
        `object2` = data
        `object3` = email
    }

    /**
     * Always mode 4, with the same slot layout as mode 0: loader first, payload second, failed
     * message third.
     */
    constructor(adapter: MessageListLoader?, erroredMessage: MessageModel?, errCode: Int, data: JSONObject?) {
        mode = 4
        `object` = adapter
        `object3` = erroredMessage
        code = errCode
        `object2` = data
    }

    /**
     * Leaves mode to the caller; it differs from the next constructor only in where the int sits
     * among the parameters.
     */
    constructor(target: Any?, index: Int, value: Any?, text: String?, mode: Int) {
        this.mode = mode
        `object` = target
        code = index
        `object2` = value
        `object3` = text
    }

    constructor(target: Any?, value: Any?, index: Int, extra: Any?, mode: Int) {
        this.mode = mode
        `object` = target
        `object2` = value
        code = index
        `object3` = extra
    }

    override fun run() {
        when (mode) {
            0 -> {
                val fragment = `object` as NewMessageFragment
                val email = `object3` as SearchEmailModel
                // Code 2001 turns the searched text address into a new external contact with user
                // id 0 and selects it; any other code shows an error built from the payload.
                if (code == 2001) {
                    val model = ContactModel()
                    model.setNew(true)
                    model.isExternal = true
                    model.setName(email.textAddr)
                    model.userId = 0
                    // The contact only gets a receivers set when chooseTalk is on; it is built
                    // from the contact's name, and HashSet drops duplicates.
                    if (fragment.chooseTalk) {
                        model.setReceivers(HashSet(e_2.I(model.getName()!!) as Collection<String>))
                    }
                    fragment.selectContact(model)
                } else {
                    val data = `object2` as JSONObject?
                    if (fragment.embedded) {
                        SpacesChatsApp.instance!!
                            .showToast(0, e_2.w(data))
                    } else {
                        val context = fragment.context
                        // The link message only appears when the fragment's context is a
                        // MediaViewerActivity; otherwise nothing is shown.
                        val activity = if (context is MediaViewerActivity) {
                            context
                        } else null
                        activity?.showMessageWithLink(-1, e_2.w(data), "")
                    }
                }
            }

            1 -> {
                val textView = `object` as TextView
                val drawable = `object2` as Drawable
                val path = `object3` as String
                val currentText = textView.text
                // Text that is not Spanned is left as it is.
                val spanned = if (currentText is Spanned) currentText else null
                if (spanned != null) {
                    val spannableString = SpannableString(spanned)
                    val imageArray = spannableString.getSpans(0, spannableString.length, ImageSpan::class.java)
                    // order the image spans by their position in the text
                    Arrays.sort(imageArray) { first, second ->
                        spanned.getSpanStart(first) - spanned.getSpanStart(second)
                    }
                    for (i in imageArray!!.indices) {
                        val imageSpan = imageArray[i]
                        // code is the zero-based position after sorting. For example, code 1 with
                        // images starting at offsets 0, 5 and 9 replaces the one at 5. A code out
                        // of range replaces nothing, but the copied text is still set back.
                        if (i == code) {
                            val spanStart = spannableString.getSpanStart(imageSpan)
                            val spanEnd = spannableString.getSpanEnd(imageSpan)
                            spannableString.removeSpan(imageSpan)
                            // U+FFFC is the placeholder character behind image spans. Stripping it
                            // from the whole text leaves 1 if any other text remains, or 0 if the
                            // text was only images.
                            val matcher = Pattern.compile("\uFFFC").matcher(spanned.toString())
                            val text = matcher.replaceAll("")
                            val hasOtherText = if (text.isNotEmpty()) 1 else 0
                            val span = BackgroundImageSpan(drawable, path, hasOtherText)
                            // Any path containing "/st/" marks the new span with tag 1.
                            if (path.contains("/st/")) {
                                span.tag = 1
                            }
                            // The new span takes exactly the range of the span it replaces.
                            spannableString.setSpan(span, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                    // The edits were made on a copy of the text, so they only show once the copy
                    // is assigned back.
                    textView.text = spannableString
                }
            }

            2 -> {
                val target = `object2` as com.google.android.datatransport.runtime.TransportContext
                val callback = `object3` as Runnable
                val owner = `object` as H2.j
                val guard = owner.f
                // runs the attempt when connected, otherwise hands it to the guard; a guard failure passes on the next attempt number
                try {
                    val store = owner.c
                    guard.runCriticalSection(A5.G_2(5, store))
                    // The connection check uses the system "connectivity" service.
                    val activeNetworkInfo = (owner.a.getSystemService("connectivity") as ConnectivityManager)
                        .activeNetworkInfo
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                        // owner.a gets the target and attempt number only when an active network
                        // is reported as connected.
                        owner.a(target, code)
                    } else {
                        guard.runCriticalSection(H2.e_2(owner, target, code))
                    }
                } catch (e: com.google.android.datatransport.runtime.synchronization.SynchronizationException) {
                    // Only SynchronizationException is caught here. Any other exception propagates after the finally
                    // block.
                    owner.d.schedule(target, code + 1, false)
                } finally {
                    // The callback runs on success, on deferral, after the schedule call, and
                    // before any other exception leaves run().
                    callback.run()
                }
            }

            3 -> {
                val adapter = `object` as ContactListLoader
                val name = `object2` as String
                val avatar = `object3` as String
                // A key with no entry in dataStore changes nothing.
                val baseRawModel2 = adapter.adapter.dataStore.get(code) as ContactModel?
                if (baseRawModel2 != null) {
                    val cm = baseRawModel2
                    // The position is looked up on the same object that is then changed and passed
                    // to replaceModel at that position.
                    val i = adapter.adapter.indexOfModel(cm)
                    cm.setName(name)
                    cm.avatar = avatar
                    adapter.adapter.replaceModel(i, cm)
                }
            }

            4 -> {
                val data = `object2` as JSONObject?
                val adapter2 = `object` as MessageListLoader
                val erroredMessage = `object3` as MessageModel
                // The message is marked errored before the error text is built, so it is marked
                // even if building the text fails.
                adapter2.markErrored(erroredMessage)
                val error: String?
                error = if (code == 1008) {
                    SpacesChatsApp.getString(R.string.error_network)
                } else {
                    try {
                        data!!.getString("message")
                    } catch (e: JSONException) {
                        e_2.w(data)
                    }
                }
                // With no current callback the error is not shown.
                val callback = SpacesChatsApp.instance!!.currentCallback
                callback?.showMessageWithLink(-1, error!!, "")
            }

            else -> {
                val context = `object` as MediaViewerActivity
                val text = `object2` as String
                val goUrl = `object3` as String
                // code, the text and goUrl are passed on to showSnackbar.
                context.showSnackbar(code, text, goUrl)
            }
        }
    }
}
