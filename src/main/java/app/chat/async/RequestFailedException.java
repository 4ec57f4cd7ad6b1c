package app.chat.async;

/**
 * Checked exception carrying only a message, with no cause.
 */
public final class RequestFailedException extends Exception {
    private static final long serialVersionUID = -7573816502389116104L;

    public RequestFailedException(String str) {
        super(str);
    }
}
