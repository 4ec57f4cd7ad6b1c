package app.chat.async;

import java.util.ArrayList;

/**
 * items starts empty and the reference never changes; callers add to it in place.
 */
public final class ItemGroup {
    public final int groupId;
    public final ArrayList items;
    public final String title;

    public ItemGroup(int i, String str) {
        this.groupId = i;
        this.title = str;
        this.items = new ArrayList();
    }
}
