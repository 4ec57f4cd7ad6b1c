package app.images

import com.alladex.app.cyrinex.classes.html.Parser

/**
 * A node of the tree the native HTML parser builds, known by its native handle. Parser.createElement
 * wraps each handle in the class for its node type.
 */
abstract class HtmlNode(@JvmField val parser: Parser, @JvmField val handle: Long)

/** A node that holds other nodes: the document (type 1) and tags (type 2). */
interface HtmlNodeInfo {
    fun getChildren(): List<HtmlNode>

    fun isEmpty(): Boolean = getChildren().isEmpty()
}

/** A node that stands for a piece of text (types 3 to 7). */
interface HtmlTextContent {
    fun getText(): String
}

// Wraps each child handle in its node class, skipping the types createElement does not know
private fun wrapChildren(parser: Parser, handles: LongArray?, parent: HtmlNodeInfo): List<HtmlNode> {
    val nodes = ArrayList<HtmlNode>()
    if (handles != null) {
        for (handle in handles) {
            val node: HtmlNode? = Parser.createElement(parser, handle, Parser.getNodeType(handle), parent)
            if (node != null) nodes.add(node)
        }
    }
    return nodes
}

/** The document node: its children come from the document's child list. */
class HtmlElementNode(parser: Parser, handle: Long) : HtmlNode(parser, handle), HtmlNodeInfo {
    override fun getChildren(): List<HtmlNode> = wrapChildren(parser, Parser.getDocChildren(handle), this)
}

/** A tag node: its tag id, attributes and children. */
class HtmlTextNode(parser: Parser, handle: Long) : HtmlNode(parser, handle), HtmlNodeInfo {
    override fun getChildren(): List<HtmlNode> = wrapChildren(parser, Parser.getTagChildren(handle), this)

    fun getTag(): Short = Parser.getTag(handle)

    /** The value of the attribute with this name, or "" when the tag has none. */
    fun getAttribute(name: String): String {
        for (attribute in Parser.getAttributes(handle) ?: return "") {
            if (String(Parser.getAttributeName(attribute), Charsets.UTF_8).equals(name, true)) {
                return String(Parser.getAttributeValue(attribute), Charsets.UTF_8)
            }
        }
        return ""
    }
}

/** A text-like node (type 3): its text as the parser gives it. */
class HtmlCommentNode(parser: Parser, handle: Long) : HtmlNode(parser, handle), HtmlTextContent {
    override fun getText(): String = String(Parser.getText(handle) ?: ByteArray(0), Charsets.UTF_8)
}

/** The other node types (4 to 7), whitespace among them: their text as the parser gives it. */
class HtmlOtherNode(parser: Parser, handle: Long) : HtmlNode(parser, handle), HtmlTextContent {
    override fun getText(): String = String(Parser.getText(handle) ?: ByteArray(0), Charsets.UTF_8)
}
