package support;

import java.util.ArrayList;
import java.util.List;

import app.ixrilin.ColorUtil;
import app.ixrilin.NamedBytes;

/**
 * The inbox of things shared with the app while the panel is open (SharedLists.store): torrent
 * files waiting for the add page and magnet links waiting to be opened on it. Callers hold the
 * SharedLists lock.
 */
public final class ShareInbox {
    public final ArrayList<NamedBytes> files = new ArrayList<>();
    public final ArrayList<String> links = new ArrayList<>();

    /**
     * The waiting files, handed over once, when pageUrl is the add page under base; otherwise
     * nothing.
     */
    public final List<NamedBytes> filesFor(String pageUrl, String base) {
        String page = pageUrl.startsWith(base) ? pageUrl.substring(base.length()) : "";
        if (!page.equals("add") && !page.startsWith("add?")) {
            return new ArrayList<>();
        }
        ArrayList<NamedBytes> handed = new ArrayList<>(files);
        files.clear();
        return handed;
    }

    /**
     * True once url is the add page opened for the waiting links (ColorUtil.buildAddUrl); the
     * links are then done with.
     */
    public final boolean handled(String url) {
        if (!url.endsWith(ColorUtil.buildAddUrl("", links))) {
            return false;
        }
        links.clear();
        return true;
    }
}
