package app.chat.header

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.attach.AppUtils
import app.attach.BitmapLoadCallback
import app.attach.EventListener
import app.attach.ListenerRegistry
import app.core.DispatchRunnable
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.views.AvatarView
import handlers.WeakHandler
import java.lang.ref.WeakReference
import java.util.Date
import java.util.Locale
import app.lambdas.StringUtils

/**
 * Управляет подзаголовком и аватаром в toolbar чата:
 *  - онлайн/оффлайн собеседника
 *  - «печатает…»
 *  - время последнего визита через StringUtils.concat и AppUtils.formatRelativeDate
 *  - загрузка аватара через BitmapLoadCallback
 */
class MailPresenter(
    statusHolder: Toolbar,
    val contact: ContactModel
) : EventListener {

    // Строка статуса
    val statusView: TextView = statusHolder.findViewById(R.id.toolbar_subtitle)

    // Заголовок
    val titleView: TextView = statusHolder.findViewById(R.id.toolbar_title)

    // Аватар
    val avatarView: AvatarView = statusHolder.findViewById(R.id.toolbar_avatar)

    // Обработчик сообщений со слабой ссылкой на презентер
    val handler: WeakHandler = WeakHandler(1).apply {
        // The weak reference keeps the handler from holding the presenter and its views alive.
        bindableRef = WeakReference(this@MailPresenter)
    }

    var subtitle: String? = null

    // Запущена ли анимация мигания
    var animating = false

    var talkFlag = false

    // Колбэк загрузки аватара
    val imageCallback = BitmapLoadCallback(1, this)

    init {
        avatarView.setSquare(2.toByte())
        avatarView.setOnline(contact.isOnline)

        // Плейсхолдер до загрузки аватара
        SpacesChatsApp.resHelper.getDrawable(R.drawable.bg_avatar_placeholder)
        // This colour stays until the avatar callback fires; a load is started only for a
        // non-empty avatar.
        avatarView.setImageDrawable(
            ColorDrawable(SpacesChatsApp.resHelper.getColor(R.color.color_border))
        )

        if (!TextUtils.isEmpty(contact.avatar)) {
            SpacesChatsApp.resHelper.loadImage(contact.avatar, imageCallback)
        }

        // Event 28 is subscribed only for talks, while event 10 is subscribed for every contact.
        if (contact.isTalk) {
            avatarView.contentDescription = contact.name
            ListenerRegistry.addListener(this, 28)
        }
        ListenerRegistry.addListener(this, 10)
    }

    // Обновить статус по параметрам
    // The title and subtitle together: the view that opens the contact when tapped.
    val titleContainer: android.view.View? get() = titleView.parent as? android.view.View

    fun setStatus(gender: Byte, lastTime: Int, online: Boolean) = updateStatus(gender, lastTime, online)

    fun updateStatus(gender: Byte, lastTime: Int, online: Boolean) {
        // External, system and sync contacts show an empty status line.
        if (contact.isExternal || contact.isSystem || contact.isSync) {
            statusView.text = null
            return
        }

        val status: String?
        if (contact.isTalk) {
            status = contact.talkSubtitle
        } else {
            if (online) {
                status = SpacesChatsApp.resHelper.getString2(R.string.seen_background)
            } else if (lastTime > 0) {
                // Префикс зависит от пола собеседника
                val prefix = if (gender.toInt() == 1) R.string.seen_ru_m else R.string.seen_ru_f
                // lastTime is in seconds. It is converted to Long before the ×1000, because Int
                // would overflow above 2,147,483 seconds.
                status = StringUtils.concat(
                    SpacesChatsApp.resHelper.getString2(prefix),
                    " ",
                    if (lastTime > 0) AppUtils.formatRelativeDate(
                        Date(lastTime.toLong() * 1000),
                        "только что"
                    ) else ""
                )
            } else {
                // A lastTime of zero or below gives an empty status.
                status = ""
            }
        }

        val tv = statusView
        tv.text = status
        // Any new status ends the typing blink.
        if (animating) {
            tv.clearAnimation()
            animating = false
        }
        if (!contact.isTalk) {
            avatarView.setOnline(online)
        }
    }

    // Отобразить «печатает»
    fun showTypingName(name: String?) {
        val me = SpacesChatsApp.instance!!.sessionUser!!
        // Typing by the session user is ignored; the !! operators throw if there is no app
        // instance or no session user.
        if (me.name == name) return

        val tv = statusView
        // An empty name shows only the typing text; otherwise the text is "<name> <typing text in
        // lower case>".
        val text: String = if (TextUtils.isEmpty(name)) {
            SpacesChatsApp.resHelper.getString2(R.string.SendMessagesHelpTyping)
        } else {
            val typing = SpacesChatsApp.resHelper.getString2(R.string.SendMessagesHelpTyping)
                .lowercase(Locale.getDefault())
            "$name $typing"
        }
        tv.text = text

        // Starts only once; repeated typing events just replace the text. It blinks between alpha
        // 0.2 and 1 every 600 ms until updateStatus or updateSubtitle clears it.
        if (!animating) {
            val anim = AlphaAnimation(0.2f, 1.0f)
            anim.duration = 600L
            anim.startOffset = 20L
            anim.repeatMode = Animation.REVERSE
            anim.repeatCount = Animation.INFINITE
            tv.startAnimation(anim)
            animating = true
        }
        if (!contact.isTalk) {
            avatarView.setOnline(true)
        }
    }

    // Показать подзаголовок беседы и остановить анимацию
    fun updateSubtitle() {
        val text = contact.talkSubtitle
        val tv = statusView
        tv.text = text
        if (animating) {
            tv.clearAnimation()
            animating = false
        }
    }

    // ---- EventListener ----
    override fun onEvent(type: Int, vararg data: Any?) {
        when (type) {
            10 -> {
                // Event 10 data is [outer id, name, talk id]; an id of 0 never matches.
                val outerId = data[0] as Int
                val talkId = data[2] as Int
                // Событие относится к этому собеседнику или к этой беседе
                if ((outerId != 0 && outerId == contact.outerId) ||
                    (talkId != 0 && talkId == contact.talkId)
                ) {
                    val name = data[1] as String
                    val bundle = Bundle()
                    val msg = Message()
                    msg.what = 0
                    // Outside a talk the name is blanked, so only the typing text shows.
                    bundle.putString("name", if (contact.isTalk) name else "")
                    msg.data = bundle
                    handler.sendMessage(msg)
                }
            }
            28 -> {
                val userId = data[0] as Int
                // Event 28 is handled only for this contact's outerId, and the work is posted to
                // the main thread.
                if (userId == contact.outerId) {
                    SpacesChatsApp.resHelper.postToMainThread(
                        DispatchRunnable(this, data[1] as String, data[2] as String, 8)
                    )
                }
            }
        }
    }
}
