package app.chat.async;

import java.util.ArrayList;

/**
 * List of results; complete starts true and must be cleared explicitly.
 */
public final class ResultList extends ArrayList {
    private static final long serialVersionUID = -642181441054275907L;
    public boolean complete = true;

    // Other names the loaders use for complete ("more pages may follow").
    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean z) {
        complete = z;
    }

    public boolean getHasMore() {
        return complete;
    }

    public void setHasMore(boolean z) {
        complete = z;
    }
}
