package app.chat.async;

import com.alladex.app.cyrinex.SpacesChatsApp;
import com.alladex.app.cyrinex.models.base.SortedModel;
import com.alladex.app.cyrinex.models.mail.MessageModel;

import app.crashlytics.store.MessageEntity;

/**
 * Mode 0 inserts the model's entity; any other mode updates it. The model must be a MessageModel
 * or the cast fails.
 */
public final class MessageStoreTask implements Runnable {
    public final SortedModel model;
    public final int mode;

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        SortedModel sortedModel = this.model;
        switch (i) {
            case 0:
                // Only the insert path tolerates a null model; the update path dereferences it
                // directly.
                if (sortedModel != null) {
                    MessageEntity entity = ((MessageModel) sortedModel).getEntity();
                    // A null entity means nothing is written in either mode.
                    if (entity != null) {
                        SpacesChatsApp.getResHelper()
                                .getSessionKey()
                                .messageDao()
                                .insert(entity);
                        return;
                    }
                    return;
                }
                return;
            default:
                MessageEntity entity2 = ((MessageModel) sortedModel).getEntity();
                if (entity2 != null) {
                    SpacesChatsApp.getResHelper()
                            .getSessionKey()
                            .messageDao()
                            .update(entity2);
                    return;
                }
                return;
        }
    }

    public MessageStoreTask(int i, SortedModel sortedModel) {
        this.model = sortedModel;
        this.mode = i;
    }
}
