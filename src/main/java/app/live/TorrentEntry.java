package app.live;

/**
 * One entry of the demo catalog: name is the torrent's name (matched by findItem), title and year
 * the film it holds, if any.
 */
public final class TorrentEntry {
    public final String name;
    public final String title;
    public final int year;
    public final long size;
    public final String hash;
    public final String tracker;

    public TorrentEntry(String name, String title, int year, long size, String hash, String tracker) {
        this.name = name;
        this.title = title;
        this.year = year;
        this.size = size;
        this.hash = hash;
        this.tracker = tracker;
    }
}
