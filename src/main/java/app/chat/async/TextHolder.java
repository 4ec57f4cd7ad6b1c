package app.chat.async;

/**
 * text starts empty, never null, until it is reassigned.
 */
public final class TextHolder {
    public String text = "";
}
