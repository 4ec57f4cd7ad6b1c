package app.json;

/**
 * Stand-in for the JSON encoders library's numbered enum: an enum constant that is written as
 * its number instead of its name.
 */
public interface IntEnum {
    int getNumber();
}
