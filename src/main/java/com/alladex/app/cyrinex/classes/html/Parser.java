/*
 * Wraps a native HTML parser loaded from the gumbo library. The constructor hands the HTML to
 * native code as a string handle, then parses that handle into a document handle, and getRoot
 * turns the root node handle into a Java HtmlNode. Most other members are static pass-throughs:
 * they take a raw node handle and return bytes, handle arrays or flags from native code, which
 * lets the node classes built by createElement query the tree. close calls nDestroy on the
 * document handle at most once.
 */
package com.alladex.app.cyrinex.classes.html;

import app.images.HtmlCommentNode;
import app.images.HtmlElementNode;
import app.images.HtmlNode;
import app.images.HtmlNodeInfo;
import app.images.HtmlOtherNode;
import app.images.HtmlTextNode;

import androidx.annotation.Keep;

import java.util.Arrays;
import java.util.HashSet;

/*
* Parser
* Базовый класс парсинга HTML.
* Загрузит и структурирует код страницы.
* */

@Keep
public class Parser {

    static { System.loadLibrary("gumbo"); }

    /**
     * Fixed set of numeric tag codes, built once at class load and returned as this same instance
     * by getBlockTags.
     */
    private static final HashSet<Short> BLOCK_TAGS = new HashSet<>(Arrays.asList(
            (short) 1, (short) 2, (short) 11, (short) 130, (short) 8, (short) 9, (short) 7,
            (short) 6, (short) 5, (short) 3, (short) 129, (short) 131, (short) 13, (short) 14,
            (short) 15, (short) 22, (short) 23, (short) 24, (short) 26, (short) 16, (short) 17,
            (short) 18, (short) 19, (short) 20, (short) 21, (short) 31, (short) 30, (short) 28,
            (short) 39, (short) 29, (short) 27, (short) 25, (short) 36, (short) 37, (short) 106,
            (short) 107, (short) 69, (short) 70, (short) 44, (short) 33, (short) 34, (short) 35,
            (short) 32, (short) 96, (short) 97, (short) 101, (short) 102, (short) 100, (short) 98,
            (short) 99, (short) 103, (short) 105, (short) 104, (short) 77, (short) 78, (short) 81,
            (short) 121, (short) 123, (short) 137, (short) 10, (short) 12, (short) 38, (short) 93,
            (short) 84, (short) 51
    ));

    /**
     * Native entry points work on raw long handles, and those that return text hand back byte
     * arrays rather than Strings.
     */
    private static native long nLoadString(String s);
    private static native long nLoad(long stringHandle);

    private static native long nGetRoot(long handler);
    private static native boolean nHasDoctype(long handler);
    private static native void nDestroy(long handler);
    
    public static native byte[] nClearSpaces(String s);
    public static native byte[] nBreaksToSpaces(String s);

    private static native byte[] nGetDocumentName(long handler);
    private static native byte[] nGetPublicIdentifier(long handler);
    private static native byte[] nGetSystemIdentifier(long handler);

    private static native byte[] nToString(long h, long output);

    private static native short nGetTag(long handler);
    private static native byte[] nGetTagName(long handler);
    private static native byte[] nGetText(long handler);

    private static native byte[] nGetNodeText(long handler);
    private static native byte nGetNodeType(long handler);

    private static native boolean nHasClass(long handler, String str);

    private static native long[] nGetTagChildrenByClass(long handler, String str);
    private static native long[] nGetTagChildren(long handler);
    private static native byte nGetAttributeNamespace(long handler);
    private static native byte[] nGetAttributeName(long handler);
    private static native byte[] nGetAttributeValue(long handler);

    private static native long[] nGetAttributes(long handler);

    private static native long[] nGetDocChildren(long handler);

    /*
    * Обёртка для загружаемого HTML под именем mStringHandler
    * */
    private final long mStringHandler;

    /*
    * Подклассы обёртки для HTML кода страницы под именем mHandler
    * */
    private final long mHandler;

    /**
     * Set by the first close call so that any later call skips nDestroy.
     */
    private boolean mClosed;
    
    public Parser(String html) {
        // The string handle must exist first because nLoad parses from it; it is also kept for
        // getStringHandle.
        mStringHandler = nLoadString(html);
        mHandler = nLoad(mStringHandler);
    }
    
    public HtmlNode getRoot() {
        long handler = nGetRoot(mHandler);
        // The node type comes from native code and is passed with a null info object; the result
        // is null when createElement does not recognise the type.
        return createElement(this, handler, nGetNodeType(handler), null);
    }

    public static long getStringHandle(Parser parser) { return parser.mStringHandler; }

    public static HashSet getBlockTags() { return BLOCK_TAGS; }

    public static byte[] getAttributeName(long handle) { return nGetAttributeName(handle); }

    // Wraps a native node handle into the node class for its type
    public static HtmlNode createElement(Parser p, long handle, int nodeType, HtmlNodeInfo info) {
        HtmlNode node;
        // Type 1 becomes an element node, 2 a text node and 3 a comment node, while 4 through 7
        // all become HtmlOtherNode. Any other value, such as 0 or 8, yields null, so callers must
        // check the result.
        switch (nodeType) {
            case 1:
                node = new HtmlElementNode(p, handle); break;
            case 2:
                node = new HtmlTextNode(p, handle); break;
            case 3:
                node = new HtmlCommentNode(p, handle); break;
            case 4:
                node = new HtmlOtherNode(p, handle); break;
            case 5:
                node = new HtmlOtherNode(p, handle); break;
            case 6:
                node = new HtmlOtherNode(p, handle); break;
            case 7:
                node = new HtmlOtherNode(p, handle); break;
            default:
                node = null;
        }
        return node;
    }

    public static byte[] getAttributeValue(long handle) { return nGetAttributeValue(handle); }
 
    public static long[] getAttributes(long handle) { return nGetAttributes(handle); }

    public static long[] getDocChildren(long handle) { return nGetDocChildren(handle); }
    public static byte[] getNodeText(long handle) { return nGetNodeText(handle); }
    public static int getNodeType(long handle) { return nGetNodeType(handle); }
    public static short getTag(long handle) { return nGetTag(handle); }
    public static long[] getTagChildren(long handle) { return nGetTagChildren(handle); }
    public static long[] getTagChildrenByClass(long handle, String className) { return nGetTagChildrenByClass(handle, className); }
    public static byte[] getText(long handle) { return nGetText(handle); }
    public static boolean hasClass(long handle, String className) { return nHasClass(handle, className); }
    /**
     * Both handles go straight to nToString; output is a second native handle supplied by the
     * caller.
     */
    public static byte[] nodeToString(long handle, long output) { return nToString(handle, output); }
    
    public void close() {
        // The flag is set before nDestroy runs, so repeated calls destroy the document only once.
        if (mClosed) return;
        mClosed = true;
        nDestroy(mHandler);
    }
    
}
