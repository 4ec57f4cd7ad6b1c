package app.chat.async;

/**
 * text starts empty, never null, until it is reassigned.
 */
public final class TextHolder {
    public String text = "";

    // The text under the name the avatar updates read it by.
    public String getValue() {
        return text;
    }
}
