package app.chat.async;

/**
 * Has no adapter of its own: the parent always receives null.
 */
public abstract class BaseDataTask extends BaseSyncController {
    public static final int DEFAULT_FLAGS = 0;

    protected BaseDataTask() {
        super(null);
    }

    // The complaint reason chooser (ActionDispatcher) under the name an attachment's action list
    // starts it by: the chosen reasons go to onChosen.
    public static void setDownloadBox(int type, kotlin.jvm.functions.Function1<? super java.util.ArrayList<String>, ?> onChosen) {
        app.dispatch.ActionDispatcher.dispatch(type, onChosen);
    }
}
