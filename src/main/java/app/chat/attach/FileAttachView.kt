/*
 * Shows a file attachment as a name line and a size line inside an inflated container, and routes
 * clicks to a ClickDispatcher built from the attachment model. Both setBackground overloads paint
 * the inner container instead of this view.
 */
package app.chat.attach

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import app.chat.handlers.ClickDispatcher
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.attach.AttachModel

class FileAttachView : BaseChatView {
    val nameView: TextView
    val weightView: TextView
    val container: ViewGroup

    constructor(context: Context?) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.chat_file_view, this, true)
        nameView = findViewById(R.id.fileNameView)
        weightView = findViewById(R.id.fileWeightView)
        container = findViewById(R.id.container)
    }

    fun setBackground(i: Int) {
        container.background = SpacesChatsApp.resHelper.getDrawable(i)
    }

    @SuppressLint("SetTextI18n")
    fun setModel(model: AttachModel) {
        // The dot and extension are added only when ext is non-empty, so name "report" with ext
        // "pdf" gives "report.pdf", and with an empty or null ext it stays "report".
        val s = model.name + if (!TextUtils.isEmpty(model.ext)) ".${model.ext}" else ""
        nameView.text = s
        weightView.text = model.weight
        setOnClickListener(ClickDispatcher(model, 26, this))
    }

    override fun setBackground(background: Drawable) {
        container.background = background
    }
}
