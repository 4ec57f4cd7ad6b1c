package app.json.encoding;

import java.io.IOException;

/**
 * Stand-in for the JSON encoders library's ValueEncoder: writes one value as a bare JSON value
 * into a ValueEncoderContext.
 */
public interface ValueEncoder {
    void encode(Object obj, Object context) throws IOException;
}
