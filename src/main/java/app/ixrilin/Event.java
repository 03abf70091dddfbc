/*
 * Immutable record of one NAS event, along with a fixed list of event type names and a pattern for
 * link text made only of URL-safe characters or percent escapes. Equality compares all twelve
 * fields in declaration order and returns false at the first difference. hashCode folds the same
 * fields, in the same order, through a multiply-by-31 chain. toString writes a one-line form using
 * shorter labels for some fields.
 */
package app.ixrilin;

import java.util.List;
import java.util.Objects;
import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;

/** An event reported by the NAS. */
public final class Event {

    /** The known event types. */
    public static final List KINDS = CollectionsKt.listOf(new String[]{"added", "finished", "error", "disk_full", "watchdog_restart", "killswitch_held", "organised", "organise_failed", "cert", "seed_rule", "seed_prune", "update", "job_done", "job_failed"});

    /** A link made only of URL-safe characters and percent escapes. */
    public static final Regex SAFE_PATH = new Regex("^(?:[A-Za-z0-9._~!$&'()*+,;=@/?#-]|%[0-9A-Fa-f]{2})+$");

    public final String id;
    public final String type;

    public final long timestamp;
    public final String hash;
    public final String name;
    public final String kind;

    public final long size;
    public final String title;
    public final int year;
    public final boolean isPoster;
    public final String detail;
    public final String link;

    /**
     * Assigns every argument unchanged. This constructor checks nothing against KINDS or
     * SAFE_PATH.
     */
    public Event(String id, String type, long timestamp, String hash, String name, String kind, long size, String title, int year, boolean isPoster, String detail, String link) {
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
        this.hash = hash;
        this.name = name;
        this.kind = kind;
        this.size = size;
        this.title = title;
        this.year = year;
        this.isPoster = isPoster;
        this.detail = detail;
        this.link = link;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Event)) return false;
        Event event = (Event) o;
        if (!Objects.equals(id, event.id)) return false;
        if (!Objects.equals(type, event.type)) return false;
        // Primitive fields (timestamp, size, year, isPoster) are compared with ==. The reference
        // fields are compared with the null-tolerant Objects.equals.
        if (timestamp != event.timestamp) return false;
        if (!Objects.equals(hash, event.hash)) return false;
        if (!Objects.equals(name, event.name)) return false;
        if (!Objects.equals(kind, event.kind)) return false;
        if (size != event.size) return false;
        if (!Objects.equals(title, event.title)) return false;
        if (year != event.year) return false;
        if (isPoster != event.isPoster) return false;
        if (!Objects.equals(detail, event.detail)) return false;
        return Objects.equals(link, event.link);
    }

    @Override
    public int hashCode() {
        // Each step multiplies the running value by 31 and then adds the next field's hash. For
        // example, if id hashes to 1 and type to 2, the value is (1*31+2)*31 = 1023 before the
        // timestamp hash is added.
        int i = (id.hashCode() * 31 + Objects.hashCode(type)) * 31;
        i = ((((Long.hashCode(timestamp) + i) * 31 + Objects.hashCode(hash)) * 31 + Objects.hashCode(name)) * 31 + Objects.hashCode(kind)) * 31;
        i = ((Long.hashCode(size) + i) * 31 + Objects.hashCode(title)) * 31;
        i = (Integer.hashCode(year) + i) * 31;
        i = ((Boolean.hashCode(isPoster) + i) * 31 + Objects.hashCode(detail)) * 31;
        return i + link.hashCode();
    }

    @Override
    public String toString() {
        // The text labels kind as label, timestamp as ts and isPoster as poster, so log lines show
        // those names instead of the field names.
        return new StringBuilder("Event(id=").append(id).append(", type=").append(type)
                .append(", ts=").append(timestamp).append(", hash=").append(hash).append(", name=").append(name)
                .append(", label=").append(kind).append(", size=").append(size).append(", title=").append(title)
                .append(", year=").append(year).append(", poster=").append(isPoster).append(", detail=").append(detail)
                .append(", link=").append(link).append(")").toString();
    }
}
