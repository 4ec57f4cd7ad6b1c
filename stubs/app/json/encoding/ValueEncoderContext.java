package app.json.encoding;

import java.io.IOException;

/**
 * Stand-in for the JSON encoders library's ValueEncoderContext: writes one bare value.
 */
public interface ValueEncoderContext {
    ValueEncoderContext add(String value) throws IOException;

    ValueEncoderContext add(boolean value) throws IOException;
}
