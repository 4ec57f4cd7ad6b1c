package app.chat.async;

import app.state.ContactsState;
import com.alladex.app.cyrinex.models.mail.ContactModel;

/**
 * Immutable contact with its list index.
 */
public final class ContactPosition extends ContactsState {
    public final ContactModel contact;
    public final int index;

    public ContactPosition(ContactModel contactModel, int i) {
        this.contact = contactModel;
        this.index = i;
    }

    // The position of no contact in the first list.
    public static final ContactPosition ZERO = new ContactPosition(null, 0);

    // The list index under the name the message tasks read.
    public final int getList() {
        return this.index;
    }

    public final int getContactType() {
        return this.index;
    }

    // The list index under the name the wipe jobs compare with 4 (the trash).
    public final int getStatus() {
        return this.index;
    }

    @Override
    public final String toString() {
        // Only the contact is printed; index is left out of the text.
        StringBuilder sb = new StringBuilder(40);
        sb.append("contact=");
        sb.append(this.contact);
        sb.append(";");
        return sb.toString();
    }
}
