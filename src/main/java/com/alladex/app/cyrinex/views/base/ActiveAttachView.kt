/*
 * Renders a message string as a vertical stack of text views and attachment views. setText clears
 * the layout, splits the rendered HTML at file placeholders and interleaves text chunks with one
 * AttachmentsWrapper per parsed attachment, recording each model in the attachment list. The
 * colour, background and playlist setters only store values that setText and addTextView read
 * later, so they must be called before setText to affect its output.
 */
package com.alladex.app.cyrinex.views.base

import android.content.Context
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import attachments.AttachmentsWrapper
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.html.GumboProcessor
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import app.images.TextViewHolder
import logging.Logger2
import org.json.JSONException
import org.json.JSONObject
import app.attach.AppUtils
import java.util.regex.Pattern

class ActiveAttachView : LinearLayout {
	lateinit var mContext: Context
	var mCustomAttachBackground: Int = 0
	private var mExternalPlaylist = false

	private var textColor: Int? = null
	private var attachmentList: ArrayList<AttachModel>? = null

	/**
	 * The getter hands out the internal list itself; the setter copies the given list into a new
	 * ArrayList, and null clears it.
	 */
	var attachments: List<AttachModel>?
		get() = attachmentList
		set(value) {
			attachmentList = value?.let { ArrayList(it) }
		}


	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		attachmentList = ArrayList()
		orientation = VERTICAL
		mContext = context
	}

	constructor(context: Context) : this(context, null)

	fun setText(textVal: String): Unit {
		removeAllViews()
		attachmentList = ArrayList()

		if (textVal.contains("<script type=\"spaces/file\">")) {
			// Drops a line break directly before an opening file script tag and directly after a
			// closing script tag, so no empty line appears around an attachment.
			var text = textVal.replace("<br/>" + Regex("<script type=\"spaces/file\">"), "<script type=\"spaces/file\">")
			text = text.replace("</script>" + Regex("<br/>"), "</script>")

			val jsons: List<String>
			val texts = ArrayList<CharSequence>()

			if (text.contains("<") || text.contains("&") || Pattern.compile("(.+)\\d+(.+)").matcher(text).matches()) {
				val processor = GumboProcessor(text).setInline(false)
				processor.fillAttaches()
				val str: CharSequence = TextUtils.concat(" ", processor.getSpannable(TextViewHolder(null)))
				var start: Int
				var index = 0
				// Split the rendered text at every file placeholder
				while (true) {
					start = str.indexOf(GumboProcessor.FILE_SEQ, index)
					val len = str.length
					if (start > -1) {
						val end = if (start + 1 < len) start + 1 else len
						texts.add(str.subSequence(index, end))
						index = start + GumboProcessor.FILE_SEQ.length
					} else {
						texts.add(str.subSequence(index, len))
					}
					if (start <= -1) {
						break
					}
				}
				jsons = processor.attaches
			} else {
				texts.add(text)
				jsons = ArrayList()
			}

			// Chunk i is the text shown just before attachment i, so chunks and attachments are
			// added in reading order.
			for (i in jsons.indices) {
				val attachModel: AttachModel? = try {
					AppUtils.parseAttachmentJson(JSONObject(jsons[i]).getJSONObject("attach"), false)
				} catch (e: JSONException) {
					Logger2.log("BAD ACTIVE ATTACH ", e, "ERROR")
					// A malformed attachment stops the loop, so no later attachment or its
					// preceding text is added; the trailing chunk is still handled below.
					break
				}
				val str = texts[i]
				if (!TextUtils.isEmpty(str.toString().trim { it <= ' ' })) {
					val text1 = UpdateDrawableTextView(mContext)
					AppUtils.attachDrawableCallbacks(text1, str)
					addTextView(text1, str)
				}
				if (attachModel != null) {
					attachModel.isExternalPlaylist = mExternalPlaylist
					val attachesList = AttachmentsWrapper(mContext).apply {
						list = ArrayList()
						externalList = ArrayList()
						this.orientation = VERTICAL
						// Zero means no custom background was set, so the wrapper keeps its
						// default.
						if(mCustomAttachBackground!=0)setCustomBackground(mCustomAttachBackground)
						setAttachments(arrayListOf(attachModel), ArrayList())
						layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
							setMargins(0, 0, 0, 0)
						}
						this@ActiveAttachView.addView(this)
					}

					attachmentList!!.add(attachModel)
				}

			}
			// Text after the last attachment
			if (texts.size > jsons.size) {
				val str = texts[texts.size - 1]
				if (!TextUtils.isEmpty(str)) {
					val view = UpdateDrawableTextView(mContext)
					AppUtils.attachDrawableCallbacks(view, str)
					addTextView(view, str)
				}
			}
		} else {
			val text_view = UpdateDrawableTextView(mContext)
			// Without file scripts the whole string becomes one text view built by
			// AppUtils.buildText.
			val development = AppUtils.buildText(textVal, text_view)
			addTextView(text_view, development)
		}
	}

	fun addTextView(text: UpdateDrawableTextView, str: CharSequence) {
		// Blank chunks add no view at all, so whitespace between attachments leaves no gap.
		if (!TextUtils.isEmpty(str.trim())) {

			if (textColor != null) {
				// The stored value is passed through SpacesChatsApp.getColor; when none was set
				// the view keeps its default colour.
				text.setTextColor(SpacesChatsApp.getColor(textColor!!))
			}
			// LinkMovementMethod lets link spans in the text respond to taps.
			text.movementMethod = LinkMovementMethod.getInstance()
			text.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
			text.text = str
			addView(text)
		}
	}


	fun setCustomAttachBackground(background: Int) {
		mCustomAttachBackground = background
	}

	fun setExternalPlaylist(mExternalPlaylist: Boolean) {
		this.mExternalPlaylist = mExternalPlaylist
	}

	fun setTextColor(newColor: Int) {
		textColor = newColor
	}

}
