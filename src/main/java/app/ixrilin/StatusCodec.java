/*
 * Decodes loosely typed maps, whose numbers arrive as Double, into status models, and turns those
 * models into display rows. parseModel reads the top-level map and hands its parts to
 * parseOptions, parseState and parseItems. Each parser drops any entry whose key or state fails
 * validation, so later code only ever sees eight-hex-digit keys and known state names. mergeItems
 * folds newly parsed slots into an existing keyed map, applySlotAction changes one download's
 * state locally, and toJson writes back the keys parseState reads. buildRow combines a state, the
 * slot map and options into an IxriLin for the lead download; the only shared data are the two
 * static constants.
 */
package app.ixrilin;

import com.telsavex.rtorrent16.NotificationHelper;
import com.telsavex.rtorrent16.LiveText;
import com.telsavex.rtorrent16.ValueMapper;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import selectors.SetMatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import app.json.Json;
import kotlin.text.StringsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;
import kotlin.collections.SetsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;
import kotlin.Pair;

/**
 * Holds only static methods; the abstract modifier just keeps instances from being created.
 */
public abstract class StatusCodec {

    /**
     * The nine state codes parseState accepts; any download with another "s" value is dropped
     * during parsing.
     */
    public static final Set knownStates;
    /**
     * Matches exactly eight lowercase hex digits; download keys, slot keys and the lead key must
     * all pass it.
     */
    public static final Regex hashPattern;

    /**
     * "allowed" and "live.on" count as true only for a real Boolean TRUE, so a missing key or a
     * string "true" both give false.
     */
    public static LiveAnswer parseModel(Map map) {
        Object liveObj = map.get("live");
        List noSlots = null;
        Map live;
        if (liveObj instanceof Map) {
            live = (Map) liveObj;
        } else {
            live = null;
        }
        // A missing or non-map "live" is replaced by an empty map, so parseOptions always receives
        // a map and falls back to its defaults.
        if (live == null) {
            live = MapsKt.emptyMap();
        }
        Object stateObj;
        Object slotsObj;
        // A non-map "state" makes parseState return null, and a non-list "slots" gives parseItems
        // null, which it treats as empty.
        return new LiveAnswer(Intrinsics.areEqual(map.get("allowed"), Boolean.TRUE),
                Intrinsics.areEqual(live.get("on"), Boolean.TRUE), parseOptions(live),
                parseState((stateObj = map.get("state")) instanceof Map ? (Map) stateObj : null),
                parseItems((slotsObj = map.get("slots")) instanceof List ? (List) slotsObj : noSlots));
    }

    /**
     * Estimates progress between updates by moving linearly from the reported progress toward 1
     * over the download's start-to-end span; only "dl" items are interpolated.
     */
    public static double slotProgress(LiveDl dl, long now) {
        double base = dl.progress;
        String state = dl.state;
        // A finished item always reports full progress, whatever value was stored.
        if (Intrinsics.areEqual(state, "done")) {
            return 1.0;
        }
        if (Intrinsics.areEqual(state, "dl")) {
            long end = dl.endTime;
            long start = dl.startTime;
            // A zero or backwards span has no usable estimate, so the stored progress is returned.
            if (end > start) {
                long span = end - start;
                // estimates longer than a week are not interpolated
                if (span <= 604800L && now > start) {
                    // Past the estimated end the value is held just below 1, such as 0.999, unless
                    // the stored progress is already higher; only "done" ever reaches a full 1.0.
                    if (now >= end) {
                        return Math.max(base, 0.999);
                    }
                    // Covers the remaining fraction in proportion to elapsed time; base 0.4, start
                    // 100, end 200, now 150 gives 0.6 * 50 / 100 + 0.4 = 0.7.
                    return (1 - base) * (now - start) / span + base;
                }
            }
        }
        return base;
    }

    /**
     * A slot counts as labelled when it exists and has a non-empty name or title; buildRow hides
     * every row that has no label.
     */
    public static boolean hasLabel(LiveSlot slot) {
        return slot != null && (slot.name.length() > 0 || slot.title.length() > 0);
    }

    /**
     * Returns a new map and leaves cur unchanged; update fields that are empty override nothing,
     * while all other fields come from the update.
     */
    public static LinkedHashMap mergeItems(Map cur, ArrayList updates) {
        // Copying cur first keeps existing keys in their original order, since putting an existing
        // key into a LinkedHashMap does not move it; new keys are appended in update order.
        LinkedHashMap merged = new LinkedHashMap<>(cur);
        int size = updates.size();
        int i = 0;
        while (i < size) {
            Object element = updates.get(i);
            i++;
            LiveSlot slot = (LiveSlot) element;
            String key = slot.key;
            int year = slot.year;
            String title = slot.title;
            // Keys not yet in cur are stored as they came, with no fallback values.
            LiveSlot existing = (LiveSlot) cur.get(key);
            if (existing != null) {
                String name = slot.name;
                if (name.length() == 0) {
                    name = existing.name;
                }
                String mergedTitle = title.length() == 0 ? existing.title : title;
                // The year is taken back only when the title is also missing, so an update with a
                // new title and year 0 clears the year.
                if (title.length() == 0 && year == 0) {
                    year = existing.year;
                }
                String hash = slot.hash;
                if (hash.length() == 0) {
                    hash = existing.hash;
                }
                List badges = slot.badges;
                String kind = slot.kind;
                String tracker = slot.tracker;
                long slotSize = slot.size;
                boolean pic = slot.pic;
                String trailer = slot.trailer;
                List tags = slot.tags;
                // Badges, kind, tracker, size, pic, trailer and tags always come from the update,
                // even when they are empty.
                slot = new LiveSlot(key, hash, name, mergedTitle, year, badges, kind, tracker, slotSize, pic, trailer,
                        tags);
            }
            // A later update with the same key in the list replaces the earlier one.
            merged.put(key, slot);
        }
        return merged;
    }

    /**
     * Only boxed Double values are accepted, so an Integer or Long in the map is treated as
     * missing.
     */
    public static Double asDouble(Object v) {
        return v instanceof Double ? (Double) v : null;
    }

    /**
     * Any value that is missing or of the wrong type falls back to a default: names mode "show",
     * pictures on, rotation on.
     */
    public static LiveOptions parseOptions(Map options) {
        Object namesObj = options.get("names");
        String names;
        if (namesObj instanceof String) {
            names = (String) namesObj;
        } else {
            names = null;
        }
        String mode = "show";
        if (names != null) {
            // An unknown names value such as "none" is discarded, and the mode stays "show".
            if (!SetsKt.setOf(new String[]{"show", "private", "all"}).contains(names)) {
                names = null;
            }
            if (names != null) {
                mode = names;
            }
        }
        Object picsObj = options.get("pics");
        Boolean pics;
        if (picsObj instanceof Boolean) {
            pics = (Boolean) picsObj;
        } else {
            pics = null;
        }
        // Only an explicit Boolean false turns pictures off.
        boolean showPics = pics != null ? pics.booleanValue() : true;
        Object rotateObj = options.get("rotate");
        Boolean rotate;
        if (rotateObj instanceof Boolean) {
            rotate = (Boolean) rotateObj;
        } else {
            rotate = null;
        }
        boolean rotateOn = rotate != null ? rotate.booleanValue() : true;
        return new LiveOptions(mode, showPics, rotateOn);
    }

    /**
     * The small epsilon keeps rounding error from dropping a percent: 0.29 * 100 is
     * 28.999999999999996, which floors to 28 without it and to 29 with it; the result is clamped
     * to 0 to 100.
     */
    public static String formatPercent(double v) {
        return RangesKt.coerceIn((int) Math.floor(v * 100 + 1e-09), 0, 100) + "%";
    }

    /**
     * Returns a new state with a new list; only items whose key matches are changed, and unknown
     * actions leave every item as it was.
     */
    public static LiveState applySlotAction(LiveState state, String key, String action, long now) {
        Iterable items = state.items;
        ArrayList result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
        for (LiveDl dl : (Iterable<LiveDl>) items) {
            if (Intrinsics.areEqual(dl.key, key)) {
                // Pausing freezes progress at its interpolated value for now, so a paused row does
                // not jump back to the last reported progress.
                if (action.equals("pause")) {
                    dl = LiveDl.copy$default(dl, "pau", slotProgress(dl, now), now, 449);
                } else if (action.equals("resume")) {
                    // Resuming restarts as an estimate with progress 0.0 until a fresh update
                    // arrives.
                    dl = LiveDl.copy$default(dl, "est", 0.0, now, 453);
                }
            }
            result.add(dl);
        }
        // The copy is built from the rebuilt list, so the input state's own list is not modified.
        return LiveState.copy(state, 0L, null, 0, 0L, result, 31);
    }

    /**
     * Non-map entries are skipped, and so is any map whose "k" is not a String matching
     * hashPattern; the output keeps the source order.
     */
    public static ArrayList parseItems(List src) {
        Iterable source = src == null ? EmptyList.INSTANCE : src;
        ArrayList maps = new ArrayList<>();
        for (Object element : source) {
            if (element instanceof Map) {
                maps.add(element);
            }
        }
        ArrayList result = new ArrayList<>();
        int size = maps.size();
        int i = 0;
        while (i < size) {
            Map item = (Map) maps.get(i);
            i++;
            Object keyObj = item.get("k");
            String key;
            if (keyObj instanceof String) {
                key = (String) keyObj;
            } else {
                key = null;
            }
            LiveSlot slot = null;
            // Slots with invalid keys are dropped here instead of failing later in lookups.
            if (key != null && hashPattern.matches(key)) {
                Double year;
                Double slotSize;
                // Numbers are truncated toward zero, so a year of 1999.9 becomes 1999; a missing
                // year or size becomes 0, and a missing string becomes "".
                slot = new LiveSlot(key, asString(item.get("hash")), asString(item.get("name")),
                        asString(item.get("title")),
                        (year = asDouble(item.get("year"))) != null ? (int) year.doubleValue() : 0,
                        asStringList(item.get("badges")), asString(item.get("kind")), asString(item.get("tracker")),
                        (slotSize = asDouble(item.get("size"))) != null ? (long) slotSize.doubleValue() : 0L,
                        Intrinsics.areEqual(item.get("pic"), Boolean.TRUE), asString(item.get("trailer")),
                        asStringList(item.get("tags")));
            }
            if (slot != null) {
                result.add(slot);
            }
        }
        return result;
    }

    /**
     * Returns null when the map is missing or has no Double "seq"; without a sequence number the
     * whole state is rejected, not just defaulted.
     */
    public static LiveState parseState(Map m) {
        if (m == null) {
            return null;
        }
        Double seq = asDouble(m.get("seq"));
        // The sequence is truncated to a long; a fractional value such as 12.7 becomes 12.
        if (seq == null) {
            return null;
        }
        long sequence = (long) seq.doubleValue();
        Object itemsObj = m.get("d");
        Iterable rawItems;
        if (itemsObj instanceof List) {
            rawItems = (List) itemsObj;
        } else {
            rawItems = null;
        }
        EmptyList empty = EmptyList.INSTANCE;
        Iterable source = rawItems == null ? empty : rawItems;
        ArrayList maps = new ArrayList<>();
        for (Object element : source) {
            if (element instanceof Map) {
                maps.add(element);
            }
        }
        ArrayList items = new ArrayList<>();
        int size = maps.size();
        for (int i = 0; i < size; i++) {
            Map item = (Map) maps.get(i);
            Object keyObj = item.get("k");
            String key = keyObj instanceof String ? (String) keyObj : null;
            LiveDl dl = null;
            if (key != null) {
                Object stateObj = item.get("s");
                String state = stateObj instanceof String ? (String) stateObj : null;
                // An item survives only with a String key matching hashPattern and a state from
                // knownStates; anything else is silently dropped.
                if (state != null && hashPattern.matches(key) && knownStates.contains(state)) {
                    Double progressValue = asDouble(item.get("p"));
                    double progress = progressValue != null ? progressValue : 0.0;
                    // Progress is clamped to the range 0 to 1, so 1.3 becomes 1.0 and -0.2 becomes
                    // 0.0; a missing value counts as 0.
                    if (progress < 0.0) {
                        progress = 0.0;
                    } else if (progress > 1.0) {
                        progress = 1.0;
                    }
                    Double atValue = asDouble(item.get("at"));
                    long at = atValue != null ? (long) atValue.doubleValue() : 0L;
                    Double endValue = asDouble(item.get("end"));
                    long end = endValue != null ? (long) endValue.doubleValue() : 0L;
                    Double rateValue = asDouble(item.get("r"));
                    long rate = rateValue != null ? (long) rateValue.doubleValue() : 0L;
                    Double bytesValue = asDouble(item.get("b"));
                    long bytes = bytesValue != null ? (long) bytesValue.doubleValue() : 0L;
                    Object extraObj = item.get("e");
                    String extraValue = extraObj instanceof String ? (String) extraObj : null;
                    String extra = extraValue == null ? "" : extraValue;
                    Object hintsObj = item.get("h");
                    List hints;
                    // hints are kept only for active downloads and only when every entry is a whole number
                    parseHints: {
                        if (state.equals("dl") || state.equals("wait")) {
                            List rawHints = hintsObj instanceof List ? (List) hintsObj : null;
                            if (rawHints != null) {
                                ArrayList values = new ArrayList<>(rawHints.size());
                                boolean valid = true;
                                for (Object hint : rawHints) {
                                    Double hintValue = hint instanceof Double ? (Double) hint : null;
                                    if (hintValue == null) {
                                        valid = false;
                                        break;
                                    }
                                    double number = hintValue;
                                    if (Double.isNaN(number) || number < 0.0 || number > 1E15
                                            || number != Math.floor(number)) {
                                        valid = false;
                                        break;
                                    }
                                    values.add(Long.valueOf((long) number));
                                }
                                // Fewer than two valid entries, or any bad entry at all, discards
                                // the whole list.
                                if (valid && values.size() >= 2) {
                                    int count = values.size();
                                    if (8 >= count) {
                                        hints = CollectionsKt.toList(values);
                                    } else {
                                        // Only the newest eight entries are kept: with ten values,
                                        // indexes 2 to 9 are copied.
                                        ArrayList last = new ArrayList<>(8);
                                        for (int j = count - 8; j < count; j++) {
                                            last.add(values.get(j));
                                        }
                                        hints = last;
                                    }
                                    break parseHints;
                                }
                            }
                        }
                        hints = empty;
                    }
                    dl = new LiveDl(key, state, progress, at, end, rate, bytes, extra, hints);
                }
            }
            if (dl != null) {
                items.add(dl);
            }
        }
        // At most four items are kept, and filtering happens first, so invalid items do not use up
        // the four places.
        List kept = CollectionsKt.take(items, 4);
        Object leadObj = m.get("lead");
        String lead = leadObj instanceof String ? (String) leadObj : null;
        // A lead that fails hashPattern is ignored, and the first kept item's key is used instead;
        // with no items the lead becomes "".
        if (lead != null && !hashPattern.matches(lead)) {
            lead = null;
        }
        if (lead == null) {
            LiveDl first = (LiveDl) CollectionsKt.firstOrNull(kept);
            lead = first != null ? first.key : "";
        }
        Double countValue = asDouble(m.get("n"));
        // "n" may exceed the kept list, because items beyond the first four are still counted;
        // without it the kept size is used.
        int count = countValue != null ? (int) countValue.doubleValue() : kept.size();
        Double depthValue = asDouble(m.get("q"));
        int depth = depthValue != null ? (int) depthValue.doubleValue() : 0;
        Double endsAtValue = asDouble(m.get("x"));
        long endsAt = endsAtValue != null ? (long) endsAtValue.doubleValue() : 0L;
        return new LiveState(sequence, lead, count, depth, endsAt, kept);
    }

    /**
     * Writes the keys parseState reads; fields at zero or empty are left out, and parseState
     * restores them as exactly those defaults.
     */
    public static String toJson(LiveState state) {
        StringBuilder sb = new StringBuilder();
        // The version marker "v" is written but not read back by parseState.
        sb.append("{\"v\":1,\"seq\":");
        sb.append(state.sequence);
        sb.append(",\"lead\":");
        sb.append(Json.quote(state.lead));
        sb.append(",\"n\":");
        sb.append(state.count);
        sb.append(",\"q\":");
        sb.append(state.depth);
        sb.append(",\"x\":");
        sb.append(state.endsAt);
        sb.append(",\"d\":[");
        Iterator iterator = state.items.iterator();
        int index = 0;
        while (iterator.hasNext())
        {
            Object element = iterator.next();
            int next = index + 1;
            // Guards the running index against int overflow before it is used.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            LiveDl dl = (LiveDl) element;
            // Commas separate the item objects, so the first object gets none.
            if(index > 0)
                sb.append(',');
            sb.append("{\"k\":");
            sb.append(Json.quote(dl.key));
            sb.append(",\"s\":");
            sb.append(Json.quote(dl.state));
            sb.append(",\"p\":");
            sb.append(dl.progress);
            sb.append(",\"at\":");
            sb.append(dl.startTime);
            // Only a positive end, rate or byte count is written, because parseState reads a
            // missing key back as 0.
            if(dl.endTime > 0L)
            {
                sb.append(",\"end\":");
                sb.append(dl.endTime);
            }
            if(dl.rate > 0L)
            {
                sb.append(",\"r\":");
                sb.append(dl.rate);
            }
            if(dl.bytes > 0L)
            {
                sb.append(",\"b\":");
                sb.append(dl.bytes);
            }
            if(dl.extra.length() > 0)
            {
                sb.append(",\"e\":");
                sb.append(Json.quote(dl.extra));
            }
            if(!dl.hints.isEmpty())
            {
                sb.append(",\"h\":");
                // Hints are joined as a bracketed list of numbers such as [10,20,35]; the limit of
                // -1 means none are cut off.
                sb.append(CollectionsKt.joinToString(dl.hints, ",", "[", "]", -1, "...", null));
            }
            sb.append('}');
            index = next;
        }

        return sb.append("]}").toString();
    }

    static {
        // Every state handled by buildRow's switch is listed here, so "done" is the only known
        // state that reaches its default branch.
        knownStates = SetsKt.setOf(new String[]{"dl", "est", "wait", "meta", "chk", "q", "pau",
                "err", "done"});
        // Anchored on both ends, so uppercase hex or a longer string fails.
        hashPattern = new Regex("^[0-9a-f]{8}$");
    }

    /**
     * Any non-String value, null included, becomes "".
     */
    public static String asString(Object v) {
        String s = v instanceof String ? (String) v : null;
        return s == null ? "" : s;
    }

    /**
     * Non-list input gives an empty list, and non-String elements are dropped without error.
     */
    public static ArrayList asStringList(Object v) {
        Iterable list = v instanceof List ? (List) v : null;
        Iterable source = list == null ? EmptyList.INSTANCE : list;
        ArrayList result = new ArrayList<>();
        for (Object element : source) {
            if (element instanceof String) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * freshMs is compared in the same unit as now, using the 1200 stale limit and the 604800 week
     * limit. state.endsAt is treated as the row's expiry, and zero means no expiry. A passed expiry or
     * an empty item list yields no row.
     */
    public static IxriLin buildRow(LiveState state, LinkedHashMap slots, LiveOptions options, long now, long freshMs,
            LiveText text, Map startedAt) {
        // A zero count is taken as it stands, so count-based text below may show 0 or negative
        // values for others.
        long expires = state.endsAt;
        int count = state.count;
        List items = state.items;
        // A row is produced only while at least one item remains and the expiry, if set, has not
        // passed.
        if (items.isEmpty() || expires > 0L && now >= expires) {
            return null;
        }
        // no fresh data for more than 20 minutes
        boolean stale = now - freshMs > 1200L;
        // The all-done summary is used only when an expiry is set and every listed item is "done";
        // with no expiry, a finished lead gets the normal row.
        boolean allDone = false;
        if (expires > 0L) {
            allDone = true;
            for (Object item : items) {
                if (!Intrinsics.areEqual(((LiveDl) item).state, "done")) {
                    allDone = false;
                    break;
                }
            }
        }
        LiveDl found = null;
        for (Object item : items) {
            if (Intrinsics.areEqual(((LiveDl) item).key, state.lead)) {
                found = (LiveDl) item;
                break;
            }
        }
        // The item whose key equals state.lead is shown; when none matches, the first item is
        // used, so a row always has a lead.
        LiveDl dl = found == null ? (LiveDl) items.get(0) : found;
        String key = dl.key;
        long bytes = dl.bytes;
        long startTime = dl.startTime;
        String dlState = dl.state;
        LiveSlot slot = (LiveSlot) slots.get(key);
        String names = options.names;
        boolean hidden;
        // An unlabelled slot is always hidden; otherwise mode "all" hides every row, "show" hides
        // none and any other mode hides only slots of kind "private".
        if (!hasLabel(slot)) {
            hidden = true;
        } else if (!names.equals("all")) {
            if (names.equals("show")) {
                hidden = false;
            } else {
                hidden = slot.kind.equals("private");
            }
        } else {
            hidden = true;
        }
        String title;
        if (hidden) {
            title = text.format(TextKey.HIDDEN);
        } else {
            // A title with a positive year gets it appended, such as "Name (2010)"; an empty title
            // falls back to the slot name, and its year is not shown.
            title = slot.title;
            if (title.length() > 0 && slot.year > 0) {
                title = title + " (" + slot.year + ")";
            } else if (title.length() <= 0) {
                title = slot.name;
            }
        }
        double progress;
        // When stale, the clock stops at freshMs, so interpolation does not keep moving past the
        // last fresh update.
        if (stale) {
            progress = slotProgress(dl, freshMs);
        } else {
            progress = slotProgress(dl, now);
        }
        // percent carries the same epsilon as formatPercent so the text and the percentage agree.
        int percent = RangesKt.coerceIn((int) Math.floor(100 * progress + 1e-09), 0, 100);
        String hash = slot != null ? slot.hash : null;
        String hashText = hash == null ? "" : hash;
        // Permille truncates without an epsilon and is clamped to 0 to 1000; progress 0.7 gives
        // 700.
        int permille = RangesKt.coerceIn((int) (1000 * progress), 0, 1000);
        if (allDone) {
            String line;
            // The total size appears only when every counted download is in the list; otherwise
            // only the count is shown.
            if (count <= items.size()) {
                Integer boxedCount = count;
                long total = 0L;
                for (Object item : items) {
                    total += ((LiveDl) item).bytes;
                }
                line = text.format(TextKey.ALL_LINE, boxedCount, NotificationHelper.formatSize(total));
            } else {
                line = text.format(TextKey.ALL_COUNT, count);
            }
            String allTitle = text.format(TextKey.ALL_TITLE);
            String allNote;
            // A stale summary shows when data was last fresh; a fresh one shows the expiry time.
            if (stale) {
                allNote = text.format(TextKey.STALE, text.formatTime(freshMs));
            } else {
                allNote = text.format(TextKey.ALL_CLOSES, text.formatTime(expires));
            }
            List allActions = CollectionsKt.listOf(PlaybackCommand.OPEN);
            IxriLin tile = new IxriLin(allTitle, line, allNote, null, null, 1000, allActions, dl.key, "", null,
                    allTitle + ", " + line, TileStatus.DONE, stale, state.endsAt, "", null, 3145728);
            return IxriLin.copy$default(tile, null, null, null,
                    IxriLin.copy$default(tile, null, null, null, null, 4194299), 3670015);
        }
        // remaining time is shown only for fresh downloads with an estimate of at most a week
        long etaEnd = 0L;
        // A stale row never gets a countdown, because its end estimate may be out of date.
        if (!stale && Intrinsics.areEqual(dlState, "dl")) {
            long end = dl.endTime;
            if (end > now && end > startTime && end - startTime <= 604800L) {
                etaEnd = end;
            }
        }
        String sizeLine;
        if (bytes > 0L) {
            // Downloaded bytes are estimated from progress: 1000 bytes at progress 0.7 shows 700
            // of 1000.
            sizeLine = text.format(TextKey.SIZE_OF, NotificationHelper.formatSize((long) (bytes * progress)),
                    NotificationHelper.formatSize(bytes));
        } else {
            sizeLine = null;
        }
        // Pausing needs a known hash, so a slot without one offers only OPEN.
        List defaultActions = hashText.length() > 0 ? CollectionsKt.listOf(PlaybackCommand.PAUSE)
                : CollectionsKt.listOf(PlaybackCommand.OPEN);
        EmptyList empty = EmptyList.INSTANCE;
        String statusLine;
        String note;
        String a11y;
        TileStatus status;
        List actions;
        String percentText;
        switch (dlState) {
            case "q":
                statusLine = text.format(TextKey.QUEUED);
                note = text.format(TextKey.QUEUED_NOTE);
                actions = CollectionsKt.listOf(PlaybackCommand.OPEN);
                a11y = text.format(TextKey.A11Y_Q, title);
                status = TileStatus.QUEUED;
                percentText = null;
                break;
            case "dl": {
                long rate = dl.rate;
                if (rate > 0L) {
                    statusLine = text.format(TextKey.DOWNLOADING,
                            NotificationHelper.formatSize(rate) + "/s");
                } else {
                    statusLine = text.format(TextKey.DOWNLOADING_PCT, percent);
                }
                // The percentage text is shown only when no countdown is available, so the two
                // never appear together.
                percentText = etaEnd == 0L ? formatPercent(progress) : null;
                if (etaEnd > 0L) {
                    // The countdown is floored at zero, and the 5-minute overview of time is split
                    // into parts: 3725 seconds gives 1, 2 and 5, formatted "1:02:05", while 125
                    // seconds gives "2:05".
                    long left = Math.max(0L, etaEnd - now);
                    long hours = left / 3600;
                    long minutes = left % 3600 / 60;
                    long seconds = left % 60;
                    String remaining = hours > 0L
                            ? String.format("%d:%02d:%02d",
                            Arrays.copyOf(new Object[]{Long.valueOf(hours), Long.valueOf(minutes),
                            Long.valueOf(seconds)}, 3))
                            : String.format("%d:%02d",
                            Arrays.copyOf(new Object[]{Long.valueOf(minutes), Long.valueOf(seconds)}, 2));
                    a11y = text.format(TextKey.A11Y_DL, title, percent, remaining);
                } else {
                    a11y = text.format(TextKey.A11Y_DL_PLAIN, title, percent);
                }
                note = sizeLine;
                status = TileStatus.ACTIVE;
                actions = defaultActions;
                break;
            }
            case "chk":
                statusLine = text.format(TextKey.CHECKING, percent);
                percentText = formatPercent(progress);
                a11y = text.format(TextKey.A11Y_CHK, title, percent);
                status = TileStatus.ACTIVE;
                actions = empty;
                note = null;
                break;
            case "err": {
                String extra = dl.extra;
                Pair errorKeys;
                // Only "disk" and "kill" have their own messages; any other extra value, ""
                // included, uses the generic error texts.
                if (Intrinsics.areEqual(extra, "disk")) {
                    errorKeys = new Pair(TextKey.ERR_DISK, TextKey.ERR_DISK_NOTE);
                } else if (Intrinsics.areEqual(extra, "kill")) {
                    errorKeys = new Pair(TextKey.ERR_KILL, TextKey.ERR_KILL_NOTE);
                } else {
                    errorKeys = new Pair(TextKey.ERR_OTHER, TextKey.ERR_OTHER_NOTE);
                }
                Object[] args = new Object[2];
                args[0] = title;
                TextKey lineKey = (TextKey) errorKeys.getFirst();
                TextKey noteKey = (TextKey) errorKeys.getSecond();
                statusLine = text.format(lineKey);
                args[1] = statusLine;
                note = text.format(noteKey);
                actions = CollectionsKt.listOf(PlaybackCommand.OPEN);
                // The error accessibility text combines the title with the chosen status line.
                a11y = text.format(TextKey.A11Y_ERR, args);
                status = TileStatus.ERROR;
                percentText = null;
                break;
            }
            case "est":
                statusLine = text.format(TextKey.ESTIMATING);
                percentText = formatPercent(progress);
                a11y = text.format(TextKey.A11Y_EST, title, percent);
                note = sizeLine;
                status = TileStatus.ACTIVE;
                actions = defaultActions;
                break;
            case "pau":
                statusLine = text.format(TextKey.PAUSED, percent);
                note = text.format(TextKey.PAUSED_NOTE);
                actions = hashText.length() > 0 ? CollectionsKt.listOf(PlaybackCommand.RESUME)
                        : CollectionsKt.listOf(PlaybackCommand.OPEN);
                percentText = formatPercent(progress);
                a11y = text.format(TextKey.A11Y_PAU, title, percent);
                status = TileStatus.WAITING;
                break;
            case "meta":
                statusLine = text.format(TextKey.WAITING_META);
                a11y = text.format(TextKey.A11Y_META, title);
                status = TileStatus.WAITING;
                actions = defaultActions;
                note = null;
                percentText = null;
                break;
            case "wait":
                statusLine = text.format(TextKey.WAITING_PEERS);
                note = text.format(TextKey.WAITING_PEERS_NOTE);
                percentText = formatPercent(progress);
                a11y = text.format(TextKey.A11Y_WAIT, title, percent);
                status = TileStatus.WAITING;
                actions = defaultActions;
                break;
            default: {
                // finished download
                String sizeText = NotificationHelper.formatSize(bytes > 0L ? bytes : slot != null ? slot.size : 0L);
                // Elapsed time counts only when a recorded start exists and is earlier than the
                // item's start time; otherwise it is 0 and no duration is shown.
                Long started = (Long) startedAt.get(key);
                long elapsed;
                if (started != null && startTime > started) {
                    elapsed = startTime - started;
                } else {
                    elapsed = 0L;
                }
                if (elapsed >= 60L) {
                    // Minutes are rounded to the nearest whole: 90 seconds gives 2 minutes, and
                    // 3630 seconds gives 61 minutes, shown as 1 hour 1 minute.
                    long minutes = (elapsed + 30) / 60;
                    String duration;
                    if (minutes < 60L) {
                        duration = text.format(TextKey.DUR_MIN, (int) minutes);
                    } else {
                        duration = text.format(TextKey.DUR_H, (int) (minutes / 60), (int) (minutes % 60));
                    }
                    statusLine = text.format(TextKey.DONE_IN, sizeText, duration);
                } else {
                    statusLine = text.format(TextKey.DONE, sizeText);
                }
                note = text.format(TextKey.SEEDING);
                String trailer = slot != null ? slot.trailer : null;
                // A trailer is offered only for visible rows with an https link; hidden is false
                // only when hasLabel held, so slot is non-null here.
                if (!hidden && StringsKt.startsWith(trailer == null ? "" : trailer, "https://", false)) {
                    actions = CollectionsKt.listOf(new PlaybackCommand[]{PlaybackCommand.OPEN, PlaybackCommand.TRAILER});
                } else {
                    actions = CollectionsKt.listOf(PlaybackCommand.OPEN);
                }
                a11y = text.format(TextKey.A11Y_DONE, title);
                status = TileStatus.DONE;
                percentText = null;
                break;
            }
        }
        // A hidden private slot that has a label replaces the state note with the private notice,
        // except on errors, so error notes stay visible.
        if (hidden && Intrinsics.areEqual(slot != null ? slot.kind : null, "private") && hasLabel(slot)
                && !dlState.equals("err")) {
            note = text.format(TextKey.PRIVATE);
        }
        int others = count - 1;
        int otherCount = 0;
        for (Object item : items) {
            if (!Intrinsics.areEqual(((LiveDl) item).key, key) && ++otherCount < 0) {
                throw new ArithmeticException("Count overflow has happened.");
            }
        }
        // The larger of count-1 and the number of other listed items is used, so unlisted
        // downloads still count: count 5 with 3 items gives max(4, 2) = 4.
        int more = Math.max(others, otherCount);
        // A queued lead is taken out of the queue depth, and the result is capped at more: depth 2
        // with a "dl" lead and more 4 gives 2.
        int queued = Math.min(Math.max(state.depth - (dlState.equals("q") ? 1 : 0), 0), more);
        String moreText;
        if (more <= 0) {
            moreText = null;
        } else if (queued > 0) {
            moreText = text.format(TextKey.MORE_QUEUE, more, queued);
        } else {
            moreText = text.format(TextKey.MORE, more);
        }
        boolean rotate = options.rotate;
        Set activeStates = SetsKt.setOf(new String[]{"dl", "est", "wait", "meta", "chk"});
        Integer position = null;
        // A position is shown only when rotation is on, every counted download is listed, and the
        // lead is active.
        if (rotate && count > 1 && count <= items.size() && activeStates.contains(dlState)) {
            int activeCount = 0;
            for (Object item : items) {
                if (activeStates.contains(((LiveDl) item).state) && ++activeCount < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
            if (activeCount >= 2) {
                Function1[] sortKeys = {new SetMatcher(1, activeStates), new ValueMapper(7), new ValueMapper(8)};
                // The lead's 1-based place in the sorted list becomes the position; sortedWith
                // keeps equal items in their original order.
                Iterator sorted = CollectionsKt.sortedWith(items, ComparisonsKt.compareBy(sortKeys)).iterator();
                int index = 0;
                while (true) {
                    if (sorted.hasNext()) {
                        if (!Intrinsics.areEqual(((LiveDl) sorted.next()).key, key)) {
                            index++;
                            continue;
                        }
                    } else {
                        index = -1;
                    }
                    break;
                }
                // index stays -1 only when the lead key is not found in the sorted list, and then
                // no position is shown.
                if (index >= 0) {
                    position = index + 1;
                }
            }
        }
        String ofText;
        if (position != null) {
            ofText = text.format(TextKey.OF, position.intValue(), count);
        } else {
            ofText = null;
        }
        boolean pics = options.pics;
        String picKey;
        // A picture key is given only when pictures are enabled, the row is visible and the slot
        // reports a picture.
        if (pics && !hidden && slot != null && slot.pic) {
            picKey = key;
        } else {
            picKey = null;
        }
        List badges;
        if (pics && !hidden) {
            Iterable rawBadges = slot != null ? slot.badges : null;
            Iterable badgeSource = rawBadges == null ? empty : rawBadges;
            ArrayList visible = new ArrayList<>();
            for (Object badge : badgeSource) {
                if (!StringsKt.isBlank((String) badge)) {
                    visible.add(badge);
                }
            }
            // Blank badges are dropped first, then at most four are kept.
            badges = CollectionsKt.take(visible, 4);
        } else {
            badges = empty;
        }
        String trailerUrl;
        // TRAILER is added only by the done branch when slot is non-null, so slot.trailer is
        // readable here.
        if (actions.contains(PlaybackCommand.TRAILER)) {
            trailerUrl = slot.trailer;
        } else {
            trailerUrl = "";
        }
        String slotName;
        // A hidden row carries no slot name, so the real name does not leak through that field.
        if (!hidden) {
            String name = slot != null ? slot.name : null;
            slotName = name != null ? name : "";
        } else {
            slotName = "";
        }
        // A stale row replaces the status, note and actions with stale texts and OPEN only, but
        // keeps the title, counts and progress bar.
        if (stale) {
            String staleLine = text.format(TextKey.STALE, text.formatTime(freshMs));
            String staleNote = text.format(TextKey.STALE_NOTE);
            List staleActions = CollectionsKt.listOf(PlaybackCommand.OPEN);
            String dlKey = dl.key;
            String staleA11y = text.format(TextKey.A11Y_STALE, title, text.formatTime(freshMs));
            IxriLin tile = new IxriLin(title, staleLine, staleNote, moreText, ofText, permille, staleActions, dlKey,
                    hashText, picKey, staleA11y, TileStatus.STALE, true, state.endsAt, slotName, badges, 2097152);
            // variant with the title hidden
            String hiddenTitle = text.format(TextKey.HIDDEN, new Object[0]);
            // Builds the accessibility text again with the hidden label in place of the title,
            // matching the hidden title variant.
            Object[] hiddenArgs = new Object[2];
            hiddenArgs[0] = text.format(TextKey.HIDDEN);
            hiddenArgs[1] = text.formatTime(freshMs);
            String hiddenA11y = text.format(TextKey.A11Y_STALE, hiddenArgs);
            return IxriLin.copy$default(tile, null, null, null,
                    IxriLin.copy$default(tile, hiddenTitle, null, hiddenA11y, null, 2858482), 3670015);
        }
        // Hints are passed on only for "dl" and "wait", the same states parseState keeps them for.
        List hints = !dlState.equals("dl") && !dlState.equals("wait") ? empty : dl.hints;
        boolean waitingMeta = dlState.equals("meta");
        IxriLin tile = new IxriLin(title, statusLine, note, moreText, ofText, permille, waitingMeta, etaEnd,
                percentText, actions, dl.key, hashText, trailerUrl, picKey, a11y, status, false, state.endsAt, slotName,
                null, badges, hints);
        // variant with the title hidden
        String hiddenStatus = dlState.equals("dl") ? text.format(TextKey.DOWNLOADING_PCT, Integer.valueOf(percent))
                : statusLine;
        // For downloads the hidden variant shows the percentage text instead of the rate-based
        // status line.
        String hiddenTitle = text.format(TextKey.HIDDEN);
        String hiddenName = text.format(TextKey.HIDDEN);
        // The first occurrence of the title in the accessibility text is swapped for the hidden
        // label: "Foo, 40%" with title "Foo" becomes the hidden label followed by ", 40%"; if the
        // title is absent, the text is kept unchanged.
        int at = StringsKt.indexOf(a11y, title, 0, false);
        String hiddenA11y;
        if (at < 0) {
            hiddenA11y = a11y;
        } else {
            int endIndex = title.length() + at;
            // endIndex can only fall below at if the addition overflows int.
            if (endIndex < at) {
                throw new IndexOutOfBoundsException(
                        "End index (" + endIndex + ") is less than start index (" + at + ").");
            }
            hiddenA11y = new StringBuilder().append(a11y, 0, at).append((CharSequence) hiddenName)
                    .append(a11y, endIndex, a11y.length()).toString();
        }
        // The hidden variant is built from the same tile and passed into a further copy, so both
        // forms travel together in the result.
        return IxriLin.copy$default(tile, null, null, null,
                IxriLin.copy$default(tile, hiddenTitle, hiddenStatus, hiddenA11y, null, 757232), 3670015);
    }
}
