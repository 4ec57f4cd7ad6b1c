package com.alladex.app.cyrinex

import java.util.IdentityHashMap
import org.jsoup.Jsoup
import org.jsoup.nodes.Attribute
import org.jsoup.nodes.CDataNode
import org.jsoup.nodes.Comment
import org.jsoup.nodes.DataNode
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for the native HTML parser behind classes.html.Parser (the Gumbo library with the app's
 * JNI glue), which has no JVM build: push notifications turn their texts into plain text with it
 * (app.core.HtmlTextHelper). robolectric.properties adds this shadow for every test, which also has
 * Robolectric instrument Parser, whose System.loadLibrary then does nothing. The parsing is handed
 * on to jsoup; each loaded text, parsed document, node and attribute gets a handle here, answered as
 * the native parser answers them: node types one above Gumbo's (1 the document, 2 an element, 3 text,
 * 4 CDATA, 5 a comment, 6 whitespace, 7 a template, as Parser.createElement reads them; 0 for what
 * Gumbo keeps out of the tree, the doctype) and tags by Gumbo's tag numbering. Only the methods the
 * app's code reaches answer. Parser.close destroys its document, which does nothing here, so the
 * handles stay for the test run.
 */
@Implements(className = "com.alladex.app.cyrinex.classes.html.Parser", isInAndroidSdk = false)
class GumboStandIn {
    companion object {
        /** Gumbo's tags in its own order: a tag's number is its place here; any other tag is unknown. */
        private val TAGS = ("html head title base link meta style script noscript template body article section nav aside " +
            "h1 h2 h3 h4 h5 h6 hgroup header footer address p hr pre blockquote ol ul li dl dt dd figure figcaption main " +
            "div a em strong small s cite q dfn abbr data time code var samp kbd sub sup i b u mark ruby rt rtc rp bdi " +
            "bdo span br wbr ins del image img iframe embed object param video audio source track canvas map area math " +
            "mi mo mn ms mtext mglyph malignmark annotation-xml svg foreignobject desc table caption colgroup col tbody " +
            "thead tfoot tr td th form fieldset legend label input button select datalist optgroup option textarea " +
            "keygen output progress meter details summary menu menuitem applet acronym bgsound dir frame frameset " +
            "noframes isindex listing xmp nextid noembed plaintext rb strike basefont big blink center font marquee " +
            "multicol nobr spacer tt").split(" ")

        // What each handle stands for (handle n is objects[n - 1]), and the handle of each thing
        private val objects = ArrayList<Any>()
        private val handles = IdentityHashMap<Any, Long>()

        @Synchronized
        private fun handle(thing: Any): Long = handles.getOrPut(thing) { objects.add(thing); objects.size.toLong() }

        @Synchronized
        private fun thing(handle: Long): Any? = objects.getOrNull((handle - 1).toInt())

        private fun children(handle: Long): LongArray =
            (thing(handle) as Node).childNodes().map { handle(it) }.toLongArray()

        @JvmStatic
        @Implementation
        fun nLoadString(s: String): Long = handle(s)

        @JvmStatic
        @Implementation
        fun nLoad(stringHandle: Long): Long = handle(Jsoup.parse(thing(stringHandle) as String))

        @JvmStatic
        @Implementation
        fun nDestroy(handler: Long) {}

        // Gumbo's root: the html element of the parsed document
        @JvmStatic
        @Implementation
        fun nGetRoot(handler: Long): Long = handle((thing(handler) as Document).child(0))

        @JvmStatic
        @Implementation
        fun nGetNodeType(handler: Long): Byte = when (val node = thing(handler)) {
            is Document -> 1
            is Element -> if (node.normalName() == "template") 7 else 2
            is CDataNode -> 4
            is TextNode -> if (node.isBlank) 6 else 3
            is DataNode -> 3
            is Comment -> 5
            else -> 0
        }

        @JvmStatic
        @Implementation
        fun nGetTag(handler: Long): Short =
            TAGS.indexOf((thing(handler) as Element).normalName()).let { if (it < 0) TAGS.size else it }.toShort()

        @JvmStatic
        @Implementation
        fun nGetDocChildren(handler: Long): LongArray = children(handler)

        @JvmStatic
        @Implementation
        fun nGetTagChildren(handler: Long): LongArray = children(handler)

        @JvmStatic
        @Implementation
        fun nGetText(handler: Long): ByteArray? = when (val node = thing(handler)) {
            is TextNode -> node.wholeText
            is DataNode -> node.wholeData
            is Comment -> node.data
            else -> null
        }?.toByteArray(Charsets.UTF_8)

        @JvmStatic
        @Implementation
        fun nGetAttributes(handler: Long): LongArray =
            (thing(handler) as Element).attributes().map { handle(it) }.toLongArray()

        @JvmStatic
        @Implementation
        fun nGetAttributeName(handler: Long): ByteArray = (thing(handler) as Attribute).key.toByteArray(Charsets.UTF_8)

        @JvmStatic
        @Implementation
        fun nGetAttributeValue(handler: Long): ByteArray = (thing(handler) as Attribute).value.toByteArray(Charsets.UTF_8)
    }
}
