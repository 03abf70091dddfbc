/*
 * Immutable tile description with twenty-two fields: displayed strings, a progress value with an
 * indeterminate flag, a chronometer end, buttons, key and hash, picture, accessibility text, tone,
 * a stale flag, a closing time, an optional nested tile of the same type, and badge and history
 * lists. The long constructor sets every field; the short one delegates with fixed defaults.
 * copy$default rebuilds a tile from an existing one under a bit mask, and equals, hashCode and
 * toString cover every field in declaration order, recursing into the nested tile.
 */
package app.ixrilin;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import java.util.Objects;
import kotlin.collections.EmptyList;

public final class IxriLin {
    public final String title;
    public final String text;
    public final String note;
    public final String others;
    public final int progress;
    public final boolean indeterminate;
    /**
     * Zero when the tile is built through the short constructor.
     */
    public final long chronoEnd;
    public final String shortText;
    /**
     * hashCode calls buttons.hashCode() directly, so this list must be non-null for hashing even
     * though the long constructor does not check it.
     */
    public final List buttons;
    public final String key;
    public final String hash;
    public final String trailer;
    public final String picture;
    public final String accessibility;

    public final String position;

    /**
     * Compared by identity in equals and hashed directly, so a tile with a null tone throws in
     * hashCode.
     */
    public final TileStatus tone;
    public final boolean stale;
    public final long closeAt;

    public final String name;
    /**
     * Optional nested tile, null when absent; equals, hashCode and toString recurse into it, so a
     * chain of nested tiles is walked to its end.
     */
    public final IxriLin publicTile;
    public final List badges;
    public final List history;

    // Bit 0x100000 of mask leaves badges empty; history always starts empty.
    public IxriLin(String title, String text, String note, String others, String position, int progress, List buttons,
            String key, String hash, String picture, String accessibility, TileStatus tone, boolean stale, long closeAt,
            String name, List badges, int mask) {
        // Delegates with indeterminate false, chronoEnd 0, shortText null, trailer empty and
        // publicTile null. Only bit 0x100000 of mask is read: mask 0x100000 passes the empty list
        // even for a non-empty badges, while mask 0 passes badges through, and the long
        // constructor rejects it if null.
        this(title, text, note, others, position, progress, false, 0L, null, buttons, key, hash, "", picture,
                accessibility, tone, stale, closeAt, name, null, (mask & 0x100000) != 0 ? EmptyList.INSTANCE : badges, EmptyList.INSTANCE);
    }

    public IxriLin(String title, String text, String note, String others, String position, int progress, boolean indeterminate, long chronoEnd, String shortText,
            List buttons, String key, String hash, String trailer, String picture, String accessibility, TileStatus tone,
            boolean stale, long closeAt, String name, IxriLin publicTile, List badges, List history) {
        // Only title, key, trailer, accessibility, badges and history are checked; text, note,
        // others, position, shortText, buttons, hash, picture, tone, name and publicTile may
        // arrive null. The labels "k" and "a11y" are the names a failure message reports.
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(key, "k");
        Intrinsics.checkNotNullParameter(trailer, "trailer");
        Intrinsics.checkNotNullParameter(accessibility, "a11y");
        Intrinsics.checkNotNullParameter(badges, "badges");
        Intrinsics.checkNotNullParameter(history, "history");
        this.title = title;
        this.text = text;
        this.note = note;
        this.others = others;
        this.position = position;
        this.progress = progress;
        this.indeterminate = indeterminate;
        this.chronoEnd = chronoEnd;
        this.shortText = shortText;
        this.buttons = buttons;
        this.key = key;
        this.hash = hash;
        this.trailer = trailer;
        this.picture = picture;
        this.accessibility = accessibility;
        this.tone = tone;
        this.stale = stale;
        this.closeAt = closeAt;
        this.name = name;
        this.publicTile = publicTile;
        this.badges = badges;
        this.history = history;
    }

    // Kotlin's copy with defaults: a set mask bit keeps the tile's value, a clear one takes the argument or the default.
    public static IxriLin copy$default(IxriLin tile, String title, String text, String accessibility, IxriLin publicTile, int mask) {
        // Bits 1 and 2 keep the tile's title and text; when they are clear, the arguments are
        // used.
        String newTitle = (mask & 1) != 0 ? tile.title : title;
        String newText = (mask & 2) != 0 ? tile.text : text;
        // Note and others have no parameter, so a clear bit resets them to null; e.g. mask 3 keeps
        // title and text yet drops note and others.
        String newNote = (mask & 4) != 0 ? tile.note : null;
        String newOthers = (mask & 8) != 0 ? tile.others : null;
        List empty = EmptyList.INSTANCE;
        // Buttons, badges and history fall back to the shared empty list, and trailer and name to
        // the empty string, when their bits are clear.
        List newButtons = (mask & 0x200) != 0 ? tile.buttons : empty;
        String newTrailer = (mask & 0x1000) != 0 ? tile.trailer : "";
        String newPicture = (mask & 0x2000) != 0 ? tile.picture : null;
        // Bits 0x4000 and 0x80000 choose between the tile's own accessibility and publicTile and
        // the arguments.
        String newAccessibility = (mask & 0x4000) != 0 ? tile.accessibility : accessibility;
        String newName = (mask & 0x40000) != 0 ? tile.name : "";
        IxriLin newPublicTile = (mask & 0x80000) != 0 ? tile.publicTile : publicTile;
        List newBadges = (mask & 0x100000) != 0 ? tile.badges : empty;
        List newHistory = (mask & 0x200000) != 0 ? tile.history : empty;
        // Checks run on the chosen values, so a null title argument with bit 1 clear fails here
        // before any tile is built. tile.key, tile.hash and tile.tone are checked even though they
        // are always carried over, so a source tile with a null hash or tone cannot be copied.
        Intrinsics.checkNotNullParameter(newTitle, "title");
        Intrinsics.checkNotNullParameter(newText, "text");
        Intrinsics.checkNotNullParameter(newButtons, "buttons");
        Intrinsics.checkNotNullParameter(tile.key, "k");
        Intrinsics.checkNotNullParameter(tile.hash, "hash");
        Intrinsics.checkNotNullParameter(newTrailer, "trailer");
        Intrinsics.checkNotNullParameter(newAccessibility, "a11y");
        Intrinsics.checkNotNullParameter(tile.tone, "tone");
        Intrinsics.checkNotNullParameter(newName, "name");
        Intrinsics.checkNotNullParameter(newBadges, "badges");
        Intrinsics.checkNotNullParameter(newHistory, "history");
        // Position, progress, indeterminate, chronoEnd, shortText, key, hash, tone, stale and
        // closeAt always come from the source tile, whatever the mask.
        return new IxriLin(newTitle, newText, newNote, newOthers, tile.position, tile.progress, tile.indeterminate,
                tile.chronoEnd, tile.shortText, newButtons, tile.key, tile.hash, newTrailer, newPicture, newAccessibility,
                tile.tone, tile.stale, tile.closeAt, newName, newPublicTile, newBadges, newHistory);
    }

    /**
     * Compares field by field in declaration order and returns at the first difference; strings,
     * lists and the nested tile go through the null-aware Intrinsics.areEqual, and primitives and
     * the tone enum through ==.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IxriLin)) {
            return false;
        }
        IxriLin tile = (IxriLin) obj;
        if (!Intrinsics.areEqual(this.title, tile.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.text, tile.text)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.note, tile.note)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.others, tile.others)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.position, tile.position)) {
            return false;
        }
        if (this.progress != tile.progress) {
            return false;
        }
        if (this.indeterminate != tile.indeterminate) {
            return false;
        }
        if (this.chronoEnd != tile.chronoEnd) {
            return false;
        }
        if (!Intrinsics.areEqual(this.shortText, tile.shortText)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.buttons, tile.buttons)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.key, tile.key)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.hash, tile.hash)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.trailer, tile.trailer)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.picture, tile.picture)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.accessibility, tile.accessibility)) {
            return false;
        }
        if (this.tone != tile.tone) {
            return false;
        }
        if (this.stale != tile.stale) {
            return false;
        }
        if (this.closeAt != tile.closeAt) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, tile.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.publicTile, tile.publicTile)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.badges, tile.badges)) {
            return false;
        }
        return Intrinsics.areEqual(this.history, tile.history);
    }

    public final int hashCode() {
        // Each step multiplies the running value by 31 before the next field is added; title hash
        // 1 and text hash 2 give (1*31+2)*31 = 1023 before note. Nullable strings count as 0,
        // while title, buttons, tone, badges and history are dereferenced directly.
        int result = (this.title.hashCode() * 31 + Objects.hashCode(this.text)) * 31;
        result = (result + (this.note == null ? 0 : this.note.hashCode())) * 31;
        result = (result + (this.others == null ? 0 : this.others.hashCode())) * 31;
        result = (result + (this.position == null ? 0 : this.position.hashCode())) * 31;
        result = (Integer.hashCode(this.progress) + result) * 31;
        result = (Boolean.hashCode(this.indeterminate) + result) * 31;
        result = (Long.hashCode(this.chronoEnd) + result) * 31;
        result = (result + (this.shortText == null ? 0 : this.shortText.hashCode())) * 31;
        result = ((((this.buttons.hashCode() + result) * 31 + Objects.hashCode(this.key)) * 31 + Objects.hashCode(this.hash)) * 31 + Objects.hashCode(this.trailer)) * 31;
        result = ((result + (this.picture == null ? 0 : this.picture.hashCode())) * 31 + Objects.hashCode(this.accessibility)) * 31;
        result = (this.tone.hashCode() + result) * 31;
        result = (Boolean.hashCode(this.stale) + result) * 31;
        result = ((Long.hashCode(this.closeAt) + result) * 31 + Objects.hashCode(this.name)) * 31;
        result = (result + (this.publicTile != null ? this.publicTile.hashCode() : 0)) * 31;
        result = (this.badges.hashCode() + result) * 31;
        return this.history.hashCode() + result;
    }

    /**
     * Labels key as k, accessibility as a11y and publicTile as public; a nested tile prints its
     * own full text inline, and null fields print as null.
     */
    public final String toString() {
        String title = this.title;
        String text = this.text;
        String note = this.note;
        String others = this.others;
        String position = this.position;
        int progress = this.progress;
        boolean indeterminate = this.indeterminate;
        long chronoEnd = this.chronoEnd;
        String shortText = this.shortText;
        List buttons = this.buttons;
        String key = this.key;
        String hash = this.hash;
        String trailer = this.trailer;
        String picture = this.picture;
        String accessibility = this.accessibility;
        TileStatus tone = this.tone;
        boolean stale = this.stale;
        long closeAt = this.closeAt;
        String name = this.name;
        IxriLin publicTile = this.publicTile;
        List badges = this.badges;
        List history = this.history;
        StringBuilder sb = new StringBuilder();
        sb.append("IxriLin(title=");
        sb.append(title);
        sb.append(", text=");
        sb.append(text);
        sb.append(", note=");
        sb.append(note);
        sb.append(", others=");
        sb.append(others);
        sb.append(", position=");
        sb.append(position);
        sb.append(", progress=");
        sb.append(progress);
        sb.append(", indeterminate=");
        sb.append(indeterminate);
        sb.append(", chronoEnd=");
        sb.append(chronoEnd);
        sb.append(", shortText=");
        sb.append(shortText);
        sb.append(", buttons=");
        sb.append(buttons);
        sb.append(", k=");
        sb.append(key);
        sb.append(", hash=");
        sb.append(hash);
        sb.append(", trailer=");
        sb.append(trailer);
        sb.append(", picture=");
        sb.append(picture);
        sb.append(", a11y=");
        sb.append(accessibility);
        sb.append(", tone=");
        sb.append(tone);
        sb.append(", stale=");
        sb.append(stale);
        sb.append(", closeAt=");
        sb.append(closeAt);
        sb.append(", name=");
        sb.append(name);
        sb.append(", public=");
        sb.append(publicTile);
        sb.append(", badges=");
        sb.append(badges);
        sb.append(", history=");
        sb.append(history);
        sb.append(")");
        return sb.toString();
    }
}
