package app.chat.async;

/**
 * Immutable pairing of a numeric code with its display label.
 */
public final class CodeLabel {
    public final int code;
    public final String label;

    public CodeLabel(int i, String str) {
        this.code = i;
        this.label = str;
    }
}
