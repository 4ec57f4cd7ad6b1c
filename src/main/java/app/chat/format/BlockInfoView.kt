/*
 * Fills an inflated block-info layout from a BlockInfoModel: a moderator row, an optional comment,
 * an optional reason and an unblock button. The constructor looks up the child views, and setModel
 * can then be called more than once for different models. Each optional row is hidden whenever its
 * model field is null or empty.
 */
package app.chat.format

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.widget.LinearLayout
import android.widget.TextView
import app.chat.handlers.ViewClickListener
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.BlockInfoModel
import com.alladex.app.cyrinex.views.author.AuthorUserView

class BlockInfoView(context: Context) :
    LinearLayout(context)
{

    private val moderContainer: LinearLayout
    private val moderText: TextView
    private val commentText: TextView
    private val reasonText: TextView
    private val unblockView: TextView

    @SuppressLint("SetTextI18n")
    fun setModel(model: BlockInfoModel) {
        // With a moderator, the container is rebuilt from the moderator's own display view. The
        // prefix placed on it reads as the moderator string, a space, then the author_of_blocking
        // string.
        if (model.moder != null) {
            @Suppress("NAME_SHADOWING")
            val moderContainer = moderContainer
            // Clearing the container first stops a repeated setModel call from stacking one
            // moderator view on top of another.
            moderContainer.removeAllViews()
            val string = SpannableStringBuilder("")
            string.append(SpacesChatsApp.getAppString(R.string.moderator)).append(" ")
                .append(SpacesChatsApp.getAppString(R.string.author_of_blocking))
            // The span runs from 0 to the full length, so the whole prefix, space included, takes
            // the accent colour.
            string.setSpan(
                ForegroundColorSpan(SpacesChatsApp.getAppColor(R.color.colorTypeAccent))
                , 0
                , string.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The prefix is assigned before display(context) is called on the same moderator
            // object.
            model.moder!!.authorPrefix = string
            val child = model.moder!!.display(context)
            // Only an AuthorUserView child is recoloured. A child of any other type is added
            // unchanged.
            if (child is AuthorUserView) {
                @Suppress("NAME_SHADOWING")
                val child = child as AuthorUserView?
                child!!.setColor(R.color.colorCityAccent)
            }

            moderContainer.addView(child)
        } else {
            moderText.text = SpacesChatsApp.getAppString(R.string.author_not_identified)
        }

        // TextUtils.isEmpty is true for both null and "", so either value hides the comment row.
        if (!TextUtils.isEmpty(model.comment)) {
            commentText.text = SpacesChatsApp.getAppString(R.string.author_bio) + ": " + model.comment
            commentText.visibility = VISIBLE
        } else {
            commentText.visibility = GONE
        }

        if (!TextUtils.isEmpty(model.reason)) {
            reasonText.text = SpacesChatsApp.getAppString(R.string.content_block_reason) + ": " + model.reason
            reasonText.visibility = VISIBLE
        } else {
            reasonText.visibility = GONE
        }

        // The click listener, kind 10 with the model, is attached only when a URL is present. With
        // no URL the button is just hidden.
        if (!TextUtils.isEmpty(model.unblockUrl)) {
            unblockView.setOnClickListener(ViewClickListener(10, model))
            unblockView.visibility = VISIBLE
        } else {
            unblockView.visibility = GONE
        }

    }

    init
    {
        // Inflating into this view must come first, because every findViewById below searches the
        // inflated children.
        inflate(context, R.layout.formatter_block_info, this)
        moderContainer = findViewById(R.id.moder_container)
        moderText = findViewById(R.id.moder_text)
        commentText = findViewById(R.id.comment_text)
        reasonText = findViewById(R.id.reason_text)
        unblockView = findViewById(R.id.unblock)
    }

}
