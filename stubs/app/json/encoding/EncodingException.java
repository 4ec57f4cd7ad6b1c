package app.json.encoding;

/**
 * Stand-in for the JSON encoders library's EncodingException (reached only through the
 * library's own encoder classes in app.json): a value that no encoder can write.
 */
public class EncodingException extends RuntimeException {
    public EncodingException(String message) {
        super(message);
    }

    public EncodingException(String message, Exception cause) {
        super(message, cause);
    }
}
