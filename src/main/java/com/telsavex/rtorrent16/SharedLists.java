package com.telsavex.rtorrent16;

import support.ShareInbox;

import java.util.ArrayList;
import java.util.List;

/**
 * A process-wide store. Merges lock on INSTANCE.
 */
public final class SharedLists {
    public static final SharedLists INSTANCE = new SharedLists();
    public static volatile boolean panelOpen;
    public static final ShareInbox store = new ShareInbox();

    /**
     * Items are appended as given, duplicates included. Keys are added only if they are not
     * already in seen, keeping first-seen order. contains() is a linear scan, so the cost grows
     * with both list sizes.
     */
    public final synchronized void mergeEntries(List newItems, List newKeys) {
        ShareInbox inbox = store;
        ArrayList<String> links = inbox.links;
        inbox.files.addAll(newItems);
        for (String key : (List<String>) newKeys) {
            if (!links.contains(key)) {
                links.add(key);
            }
        }
    }
}
