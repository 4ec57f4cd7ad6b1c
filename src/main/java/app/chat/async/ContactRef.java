package app.chat.async;

import app.state.ContactsState;

/**
 * contactId stays 0 until set. Example toString output: Contact=5.
 */
public final class ContactRef extends ContactsState {
    public int contactId;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(20);
        sb.append("Contact=");
        sb.append(this.contactId);
        return sb.toString();
    }
}
