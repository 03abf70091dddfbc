package com.telsavex.rtorrent16;

import support.KeyBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A process-wide store. Merges lock on INSTANCE.
 */
public final class SharedLists {
    public static final SharedLists INSTANCE = new SharedLists();
    public static volatile boolean panelOpen;
    public static final KeyBundle store = new KeyBundle();

    /**
     * Items are appended as given, duplicates included. Keys are added only if they are not
     * already in seen, keeping first-seen order. contains() is a linear scan, so the cost grows
     * with both list sizes.
     */
    public final synchronized void mergeEntries(List newItems, List newKeys) {
        KeyBundle keyBundle = store;
        ArrayList<String> links = keyBundle.links;
        keyBundle.files.addAll(newItems);
        for (String key : (List<String>) newKeys) {
            if (!links.contains(key)) {
                links.add(key);
            }
        }
    }
}
