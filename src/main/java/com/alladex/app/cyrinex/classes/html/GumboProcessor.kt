package com.alladex.app.cyrinex.classes.html

import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import app.chat.callbacks.TextActionSpan
import app.images.HtmlNode
import app.images.HtmlNodeInfo
import app.images.HtmlTextContent
import app.images.TextViewHolder
import kotlin.jvm.internal.Ref

/**
 * Turns the site's HTML (message texts, descriptions) into styled text for a TextView: links become
 * [TextActionSpan]s that open through the app, and `<script type="spaces/file">` blocks, which carry
 * an attachment's JSON, are collected into [attaches] with [FILE_SEQ] left in their place in the text.
 * Rendering goes through the framework's android.text.Html.
 */
class GumboProcessor(private val html: String) {

    // Inline text keeps no paragraph breaks at its ends
    private var inline = true
    private var onlyText = false
    private var onlyImageTag = false
    private var withAttaches = false

    /** Runs after a link of the text is opened (TextActionSpan kind 1). */
    @JvmField
    var linkAdditionalAction: (() -> Any?)? = null

    /** Links are drawn without their underline when set. */
    @JvmField
    var mInvisibleLinks = false

    /** The URL of every link in the text, in order, filled by [getSpannable]. */
    @JvmField
    val urls = ArrayList<String>()

    /** The JSON of each file block of the text, in order, filled by [getSpannable] after [fillAttaches]. */
    @JvmField
    val attaches = ArrayList<String>()

    fun setInline(value: Boolean): GumboProcessor { inline = value; return this }

    fun setOnlyText(value: Boolean): GumboProcessor { onlyText = value; return this }

    fun setOnlyImageTag(value: Boolean): GumboProcessor { onlyImageTag = value; return this }

    fun setLinkAdditionalAction(action: (() -> Any?)?): GumboProcessor { linkAdditionalAction = action; return this }

    /** File blocks are kept as [attaches] with a [FILE_SEQ] in the text instead of being dropped. */
    fun fillAttaches() { withAttaches = true }

    fun getSpannable(holder: TextViewHolder?): CharSequence {
        urls.clear()
        attaches.clear()
        // File blocks hold JSON, which Html would show as text
        val source = FILE_SCRIPT.replace(html) { match ->
            if (withAttaches) {
                attaches.add(match.groupValues[1])
                FILE_SEQ
            } else ""
        }
        val spanned = Html.fromHtml(source, if (inline) Html.FROM_HTML_MODE_COMPACT else Html.FROM_HTML_MODE_LEGACY)
        val out = SpannableStringBuilder(spanned)
        for (span in out.getSpans(0, out.length, URLSpan::class.java)) {
            val url = span.url
            urls.add(url)
            val start = out.getSpanStart(span)
            val end = out.getSpanEnd(span)
            out.removeSpan(span)
            if (!onlyText) out.setSpan(TextActionSpan(url, 1, this), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Html leaves the paragraph breaks of the last block at the end
        while (out.isNotEmpty() && out[out.length - 1] == '\n') out.delete(out.length - 1, out.length)
        if (onlyText) return out.toString()
        if (urls.isNotEmpty()) holder?.view?.movementMethod = LinkMovementMethod.getInstance()
        return out
    }

    companion object {
        /** Stands in the rendered text where a file block was. */
        const val FILE_SEQ = "\u2063"

        private val FILE_SCRIPT = Regex("<script type=\"spaces/file\">(.*?)</script>", RegexOption.DOT_MATCHES_ALL)

        /**
         * Appends the text of [node] and of the nodes under it to the builder [out] holds (one is
         * made when it holds none).
         */
        @JvmStatic
        fun processNode(node: HtmlNode, out: Ref.ObjectRef<Any?>, processor: GumboProcessor) {
            val builder = out.element as? SpannableStringBuilder ?: SpannableStringBuilder().also { out.element = it }
            when (node) {
                is HtmlTextContent -> builder.append(node.getText())
                is HtmlNodeInfo -> for (child in node.getChildren()) processNode(child, out, processor)
            }
        }
    }
}
