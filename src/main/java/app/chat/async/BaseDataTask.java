package app.chat.async;

/**
 * Has no adapter of its own: the parent always receives null.
 */
public abstract class BaseDataTask extends BaseSyncController {
    public static final int DEFAULT_FLAGS = 0;

    protected BaseDataTask() {
        super(null);
    }
}
