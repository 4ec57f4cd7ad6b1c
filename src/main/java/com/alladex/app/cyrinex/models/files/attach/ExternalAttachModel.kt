/*
 * Holds an externally hosted file attachment: its link, display name, md5, size text and four
 * optional save-to links. The fields are filled from JSON through the BaseModel field annotations,
 * from a Parcel, or from a PackStream. setAttributes may replace md5 with a value pulled from the
 * save-to-files link. pack and unpack move the eight strings in one fixed order. inflateView
 * builds the attachment row once and caches it in mView; on later calls it returns the same view,
 * detached from its old parent.
 */
package com.alladex.app.cyrinex.models.files.attach

import android.os.Parcel
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import creator.ModelCreator
import app.images.LinkSpan
import org.json.JSONObject
import spans.FileLinkSpan
import app.attach.PackStream
import java.util.regex.Pattern

class ExternalAttachModel : BaseModel {

    @JsonField(json = "link")
    var link: String? = null
    @JsonField(json = "name")
    var name: String? = null
    /**
     * No json key is given here, unlike the other fields, and setAttributes may overwrite this
     * value afterwards.
     */
    @JsonField
    var md5: String? = null
    /**
     * Kept as text and shown verbatim inside parentheses by inflateView.
     */
    @JsonField(json = "size")
    var size: String? = null
    @JsonField(json = "save_to_files_link")
    var saveToFilesLink: String? = null
    @JsonField(json = "save_to_photos_link")
    var saveToPhotosLink: String? = null
    @JsonField(json = "save_to_music_link")
    var saveToMusicLink: String? = null
    @JsonField(json = "save_to_video_link")
    var saveToVideoLink: String? = null

    //transient
    private var mView: ViewGroup? = null

    constructor() : super()

    /**
     * The !! throws a NullPointerException on a null Parcel, even though the parameter type allows
     * null.
     */
    constructor(parcel: Parcel?) : super(parcel!!)

    constructor(string: String?) : super(string)

    constructor(attributes: JSONObject?) : super(attributes)
        
    /**
     * Every string starts empty rather than null, so the views show empty text until real values
     * arrive.
     */
    override fun init() {
        super.init()
        this.name = ""
        this.link = ""
        this.md5 = ""
        this.size = ""
        this.saveToFilesLink = ""
        this.saveToMusicLink = ""
        this.saveToPhotosLink = ""
        this.saveToVideoLink = ""
    }
    
    override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)
        // This runs after super.setAttributes, so when saveToFilesLink carries an md5sum
        // parameter, it replaces any value read into the md5 field.
        val local = this.saveToFilesLink
        if (local != null) {
            // take the md5sum parameter out of the download link
            val pattern = Pattern.compile(".*?md5sum=([a-f0-9]{32}).*")
            val matcher = pattern.matcher(local)
            // matches() requires the whole string to fit the pattern. When the link contains
            // "md5sum=" followed by 32 lowercase hex digits, group 1 is those digits. Uppercase or
            // shorter values fail the match and leave md5 as it was.
            if (matcher.matches()) {
                this.md5 = matcher.group(1)
            }
        }
        return this
    }

    override fun pack(stream: PackStream, constructor: Int): ExternalAttachModel {
        // The stream carries only the strings in sequence, so this order must stay identical to
        // unpack. Note that photos comes before music here, which differs from the order in
        // inflateView.
        super.pack(stream, constructor)
        stream.writeString(this.link)
        stream.writeString(this.name)
        stream.writeString(this.md5)
        stream.writeString(this.size)
        stream.writeString(this.saveToFilesLink)
        stream.writeString(this.saveToPhotosLink)
        stream.writeString(this.saveToMusicLink)
        stream.writeString(this.saveToVideoLink)
        return this
    }

    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): ExternalAttachModel {
        // Reads back in exactly the order pack writes; the exception flag is passed through to
        // every read.
        super.unpack(stream, readConstructor, exception)
        this.link = stream.readString(exception)
        this.name = stream.readString(exception)
        this.md5 = stream.readString(exception)
        this.size = stream.readString(exception)
        this.saveToFilesLink = stream.readString(exception)
        this.saveToPhotosLink = stream.readString(exception)
        this.saveToMusicLink = stream.readString(exception)
        this.saveToVideoLink = stream.readString(exception)
        return this
    }

    fun inflateView(layoutInflater: LayoutInflater, attachmentsWrapper: ViewGroup?): View? {
        if (this.mView == null) {
            // The two arrays are parallel: index i pairs a link with its label. FileLinkSpan
            // receives that index together with the whole link array.
            val links = arrayOf(this.saveToFilesLink, this.saveToPhotosLink, this.saveToVideoLink, this.saveToMusicLink)
            val textsIds = intArrayOf(R.string.save_to_files_link, R.string.save_to_photos_link, R.string.save_to_video_link, R.string.save_to_music_link)
            val saveLinks = SpannableStringBuilder()
            saveLinks.append(SpacesChatsApp.getString2(R.string.download_to)).append(' ')
            val separator = " " + SpacesChatsApp.getString2(R.string.dot) + " "
            var spannableLength = 0
            for (i in links.indices) {
                if (!TextUtils.isEmpty(links[i])) {
                    // Records where the label starts, so the span covers only the label and not
                    // the separator that follows it.
                    spannableLength = saveLinks.length
                    saveLinks.append(SpacesChatsApp.getString2(textsIds[i]))
                    saveLinks.setSpan(FileLinkSpan(i, links), spannableLength, saveLinks.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    saveLinks.append(separator)
                }
            }
            // drop the trailing separator
            spannableLength = saveLinks.length - separator.length
            // Example: with only the files link set, the text is the prefix, the label and then a
            // separator; cutting separator.length characters from the end leaves the prefix and
            // the label. The endsWith check covers the case where no label was appended.
            if (spannableLength > 0 && saveLinks.endsWith(separator)) {
                saveLinks.delete(spannableLength, spannableLength + separator.length)
            }
            // attachToRoot is false, so the caller decides where the view goes; the wrapper is
            // used only for layout params.
            val view = layoutInflater.inflate(R.layout.attachment_file, attachmentsWrapper, false) as ViewGroup
            this.mView = view
            val fileName = this.mView!!.findViewById<TextView>(R.id.file_name)
            val sp = SpannableStringBuilder()
            sp.append(this.name)
            // A single span covers the whole name; an empty name gives a zero-length span.
            sp.setSpan(LinkSpan(1, this), 0, sp.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            fileName.text = sp
            // Setting a movement method can make a TextView focusable, so focus is switched off
            // right after it so the row does not take focus.
            fileName.movementMethod = LinkMovementMethod.getInstance()
            fileName.isFocusable = false
            fileName.isFocusableInTouchMode = false
            val fileSizeText = this.mView!!.findViewById<TextView>(R.id.file_size)
            fileSizeText.text = "(" + this.size + ")"
            val downloadLinks = this.mView!!.findViewById<TextView>(R.id.download_links)
            downloadLinks.text = saveLinks
            downloadLinks.movementMethod = LinkMovementMethod.getInstance()
            downloadLinks.isFocusable = false
            downloadLinks.isFocusableInTouchMode = false
        } else {
            // This branch detaches the cached view from its current parent, if it has one.
            val group = this.mView!!.parent as ViewGroup?
            group?.removeView(this.mView)
        }
        // The view is built only on the first call; later changes to the name, size or links do
        // not appear in the cached view.
        return this.mView
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }

}
