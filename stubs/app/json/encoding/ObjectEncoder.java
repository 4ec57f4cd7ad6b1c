package app.json.encoding;

import java.io.IOException;

/**
 * Stand-in for the JSON encoders library's ObjectEncoder: writes the fields of one value into an
 * ObjectEncoderContext.
 */
public interface ObjectEncoder {
    void encode(Object obj, Object context) throws IOException;
}
