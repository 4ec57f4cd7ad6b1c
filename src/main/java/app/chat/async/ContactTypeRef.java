package app.chat.async;

import app.state.ContactsState;

/**
 * The constructor takes type first, then contactId.
 */
public final class ContactTypeRef extends ContactsState {
    public final int contactId;
    public final int type;

    public ContactTypeRef(int i, int i2) {
        this.type = i;
        this.contactId = i2;
    }

    // The attach loader's name for contactId: a contact, or a talk when 0 or less.
    public final int getTargetId() {
        return this.contactId;
    }

    @Override
    public final String toString() {
        // Example output: Type=2;contactId=7.
        StringBuilder sb = new StringBuilder(20);
        sb.append("Type=");
        sb.append(this.type);
        sb.append(";contactId=");
        sb.append(this.contactId);
        return sb.toString();
    }
}
