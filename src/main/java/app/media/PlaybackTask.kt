/*
 * Carries one UI or data update chosen by kind, using two ints and a payload whose meaning depends
 * on that kind. Kind 0 pushes a position and duration into a video player and redraws its time
 * only when one changed. Kind 1 returns a contact from the local database, or asks ChatApi for it
 * on a miss. Kind 2 sets or hides a profile badge count; kind 3 shows transfer progress and pulses
 * the bar at 100; any other kind scrolls a list to an item and offset. The three constructors
 * differ only in argument order and in whether kind is fixed.
 */
package app.media

import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import app.chat.async.ChatApi
import app.chat.async.ContactListLoader
import app.chat.ui.ProfileHeaderFragment
import app.chat.ui.VideoPlayerFragment
import app.attachments.AttachmentView
import y6.ScrollListView
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.models.user.SessionUserModel
import com.alladex.app.cyrinex.views.base.RoundCountView
import kotlin.math.ceil

class PlaybackTask : Runnable {
    @JvmField val kind: Int
    @JvmField val first: Int
    @JvmField val second: Int
    @JvmField val payload: Any?

    constructor(first: Int, second: Int, listener: Function1<ContactModel?, Unit>?) {
        kind = 1
        this.first = first
        this.second = second
        payload = listener
    }

    constructor(first: Int, payload: Any?, second: Int, kind: Int) {
        this.kind = kind
        this.first = first
        this.payload = payload
        this.second = second
    }

    /**
     * Holds the same fields as the other four-argument constructor, with payload taken first.
     */
    constructor(payload: Any?, first: Int, second: Int, kind: Int) {
        this.kind = kind
        this.payload = payload
        this.first = first
        this.second = second
    }

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            0 -> {
                val listener = payload as PlaybackListener
                try {
                    // Any PlaybackListener that is not a VideoPlayerFragment throws
                    // ClassCastException here, which the catch below logs.
                    val playerFrag = listener as VideoPlayerFragment
                    val oldPos = playerFrag.currentPosition
                    val newPos = first.toLong()
                    val oldDur = playerFrag.duration
                    val newDur = second.toLong()
                    // If both stored values already equal first and second, nothing is redrawn; a
                    // new position alone updates only currentPosition before the redraw.
                    if (oldPos != newPos || oldDur != newDur) {
                        playerFrag.currentPosition = newPos
                        if (newDur != oldDur) {
                            playerFrag.duration = newDur
                        }
                        playerFrag.updateTimeDisplay(true)
                    }
                } catch (e: Exception) {
                    Log.e("ERROR", "Problem with player listener $e")
                }
            }
            1 -> {
                val sharedId = first
                val contactId = second
                val result2 = payload as Function1<ContactModel?, Unit>
                val contactDao = SpacesChatsApp.database().contactDao()
                val app = SpacesChatsApp.instance!!
                // Throws if there is no session user; the lookup below is keyed by that user's
                // mailTableNumber and sharedId, while contactId is used only for the remote fetch.
                val model: SessionUserModel = app.sessionUser!!
                val contactEntity = contactDao.findContact(model.mailTableNumber, sharedId)
                if (contactEntity == null) {
                    val queue = ContactListLoader.instances
                    // On a miss, result2 is not called here but is passed to ChatApi.fetchContact.
                    ChatApi.fetchContact(sharedId, contactId, result2)
                } else {
                    result2.invoke(ContactModel.fromEntity(contactEntity))
                }
            }
            2 -> {
                val view = payload as ProfileHeaderFragment
                // first picks the badge: 3 is new mail and 4 is unread. Any other value updates
                // nothing.
                val textView: RoundCountView? = when (first) {
                    3 -> view.mentionBadge
                    4 -> view.unreadBadge
                    else -> null
                }
                if (textView != null) {
                    // Zero hides the badge; any nonzero count, negative included, is shown.
                    if (second == 0) {
                        if (textView.visibility == View.VISIBLE) {
                            textView.visibility = View.GONE
                        }
                    } else {
                        textView.setValue(second)
                        // Counts above 99 use the larger radius, so 99 gets badgeSize and 100 gets
                        // buttonRadius.
                        val circleRadius = if (second > 99) ProfileHeaderFragment.Companion.buttonRadius else ProfileHeaderFragment.Companion.badgeSize
                        textView.setRadius(circleRadius)
                        textView.invalidate()
                        if (textView.visibility == View.GONE) {
                            textView.visibility = View.VISIBLE
                        }
                        // The label is looked up by first (3 or 4), and the !! throws if
                        // badgeLabelIds has no entry for it.
                        textView.contentDescription = SpacesChatsApp.getFormattedString(
                                ProfileHeaderFragment.Companion.badgeLabelIds[first]!!,
                                second)
                    }
                }
            }
            3 -> {
                val rateView = payload as AttachmentView
                // first is the amount done and second the total; a first of zero or less changes
                // nothing.
                if (first > 0) {
                    // Rounds up, so 1 of 3 gives 34 and 299 of 300 gives 100, which starts the
                    // pulse before first equals second.
                    val percent = ceil((first * 100f / second).toDouble()).toInt()
                    val progressBar = rateView.mProgressBar
                    progressBar.progress = percent
                    if (progressBar.progress == 100) {
                        // The animating flag on the view makes the pulse start only once; nothing
                        // here stops the endless fade between 0.2 and 1.0 alpha.
                        if (!rateView.animating) {
                            rateView.animating = true
                            val animation = AlphaAnimation(0.2f, 1.0f)
                            animation.setDuration(600)
                            animation.setStartOffset(20)
                            animation.repeatMode = Animation.REVERSE
                            animation.repeatCount = Animation.INFINITE
                            progressBar.startAnimation(animation)
                        }
                    }
                }
            }
            else -> {
                val list = payload as ScrollListView
                try {
                    // The list's top padding is taken off second, so a second of 120 with 20
                    // padding passes 100.
                    list.setSelectionFromTop(first, second - list.paddingTop)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
