/*
 * Serves two unrelated uses of one string. As a socket adapter factory, `text` is a package prefix
 * used to match SSL socket classes, and adapters are built around their OpenSSLSocketImpl
 * superclass. As a text helper, `text` is HTML-like markup reduced to plain text. Underline tags
 * become brackets, the markup goes through the native `Parser` tree and `nodeToText` when it looks
 * like markup, and `Html.fromHtml` then handles any remaining entities.
 */
package app.core

import android.os.Looper
import android.text.Html
import android.text.SpannableStringBuilder
import android.util.Log
import app.images.HtmlNode
import app.images.HtmlNodeInfo
import app.images.HtmlTextContent
import app.images.HtmlTextNode
import com.alladex.app.cyrinex.classes.html.Parser
import javax.net.ssl.SSLSocket
import tls.socket.OpenSslSocketAdapter
import tls.socket.SocketAdapter
import tls.socket.SocketAdapterFactory

class HtmlTextHelper(@JvmField var text: String?) : SocketAdapterFactory {

    constructor() : this(null)

    /**
     * Requires a dot after the prefix, so prefix "a.b" matches class "a.b.Impl" but not
     * "a.bc.Impl".
     */
    override fun matchesSocket(socket: SSLSocket): Boolean {
        return socket.javaClass.name.startsWith("$text.")
    }

    override fun openSslAdapter(socket: SSLSocket): SocketAdapter {
        val socketClass = socket.javaClass
        val openSSLSocketImpl = run<Class<*>?> {
            var clasz: Class<*>? = socketClass
            // Walks up the superclass chain and throws AssertionError when it reaches the top
            // without finding that class.
            while (clasz?.simpleName != "OpenSSLSocketImpl") {
                clasz = clasz?.superclass ?: throw AssertionError("No OpenSSLSocketImpl superclass of socket of type $socketClass")
            }
            clasz
        }!!
        return OpenSslSocketAdapter(openSSLSocketImpl)
    }
    
    fun getPlainText() : String {
        val re = "<u>".toPattern()
        // `text` must be non-null here, since `Pattern.matcher` rejects null.
        val matcher = re.matcher(text)
        var desc = matcher.replaceAll("[")
        val re2 = "</u>".toPattern()
        val matcher2 = re2.matcher(desc)
        // For example "<u>Hi</u>" becomes "[Hi]" before any parsing.
        desc = matcher2.replaceAll("]")
        if(Looper.myLooper() === Looper.getMainLooper())
            // Only logs with a stack trace when called on the main thread; the conversion still
            // runs.
            Log.e("ERROR", "BAD LOOPER IN TEXT PREPARE ${Log.getStackTraceString(Exception())}")
        // The pattern needs at least one character on each side of a digit run, so "a1b" matches
        // and "1ab" does not.
        if(desc.contains("<") || desc.contains("&") || "(.+)[0-9]+(.+)".toPattern().matcher(desc) ?.matches() == true){
            val parser = Parser(desc)
            val root = parser.root!!
            desc = nodeToText(root).toString()
            // The parser is closed only after the tree has been converted.
            parser.close()
        }
        desc = Html.fromHtml(desc, 0).toString()
        return desc
    }


    companion object {
        @JvmStatic
        fun nodeToText(
            node: HtmlNode
        ): CharSequence {
            // Excluded tags give an empty string, while the alt-only tag skips its children.
            if (Parser.getNodeType(node.handle) == 2) {
                val tagNode = node as HtmlTextNode
                val tag = Parser.getTag(tagNode.handle).toInt()

                // tags whose content is left out of the plain text
                if (tag == 67 || tag == 8 || tag == 7 || tag == 116 || tag == 3 || tag == 2 || tag == 51) return ""
                // this tag contributes only its alt text
                if (tag == 72) return SpannableStringBuilder().append(tagNode.getAttribute("alt"))
            }
            val type = Parser.getNodeType(node.handle)
            if (type == 2 || type == 1) {
                val complexNode = node as HtmlNodeInfo
                // Element nodes with no children contribute nothing.
                if (complexNode.isEmpty()) return ""
                val ssb = SpannableStringBuilder()
                for (n in complexNode.getChildren()) {
                    if (Parser.getNodeType(n.handle) == 2) {
                        // Only children of type 2 are descended into; children of other types
                        // besides text and whitespace are skipped.
                        ssb.append(nodeToText(n as HtmlTextNode))
                        continue
                    }
                    // text nodes always count, whitespace only after some content
                    if (Parser.getNodeType(n.handle) != 3 && (Parser.getNodeType(n.handle) != 6 || ssb.isEmpty())
                    ) continue
                    var newText = (n as HtmlTextContent).getText()
                    // Leading whitespace is trimmed only while nothing has been appended yet, so "
                    // hello" as the first text becomes "hello".
                    if (ssb.isEmpty()) newText = newText.replaceFirst("^\\s+".toRegex(), "")
                    ssb.append(SpannableStringBuilder(newText))
                }
                return ssb
            }
            // Text and whitespace nodes reached directly return their own text, and any other node
            // type gives an empty string.
            if (type == 3 || type == 6) return (node as HtmlTextContent).getText()
            return ""
        }
    }
}
