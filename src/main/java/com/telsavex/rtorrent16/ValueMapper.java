/*
 * Bundles small one-argument functions behind a single Function1, chosen by the mode number given
 * at construction. Some modes turn values into text: bytes into hex, or addresses, live slots and
 * named files into JSON objects through Json.quote. Others pick out match text, sort keys or
 * lookup keys, or return a distinct cause. Modes 0 and 15 do nothing and return Unit, while mode 1
 * runs any pending panel action. Mode 9 builds its badge and tag arrays with nested mode 10
 * instances. Every mode runs inside one try block, and any throwable is rethrown unchanged.
 */
package com.telsavex.rtorrent16;

import java.net.URLEncoder;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import app.json.Json;
import app.ixrilin.Address;
import app.ixrilin.LiveDl;
import app.ixrilin.LiveSlot;
import app.ixrilin.NamedBytes;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.MatchResult;

/**
 * Small one-argument value transforms, chosen by {@code mode}.
 */
public final class ValueMapper implements Function1 {
    /**
     * Selects the transform. Values without their own case, including 5, take the map-entry
     * branch.
     */
    public final int mode;

    public ValueMapper(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object o) {
        // URLEncoder.encode declares a checked exception, so all cases share one catch that
        // rethrows it unchanged.
        try {
            switch (mode) {
                case 0:
                    return Unit.INSTANCE;
                case 1:
                    {
                        // Read once into a local, so the null check and the call use the same
                        // action.
                        PanelAction onOpen = PushState.pendingAction;
                        if (onOpen != null) {
                            onOpen.invoke();
                        }
                        return Unit.INSTANCE;
                    }
                case 2:
                    {
                        Byte value = (Byte) o;
                        // The byte is printed as two lowercase hex digits, so 10 gives "0a".
                        return String.format("%02x", value);
                    }
                case 3:
                    {
                        Address address = (Address) o;
                        return "{\"url\":" + Json.quote(address.url) + ",\"pin\":" + Json.quote(address.pin) + "}";
                    }
                case 4:
                    // Identity, used as a distinctness key.
                    return o;
                case 6:
                    {
                        MatchResult match = (MatchResult) o;
                        return match.getValue();
                    }
                case 7:
                    {
                        LiveDl download = (LiveDl) o;
                        long endTime = download.endTime;
                        // No end time sorts last.
                        return endTime <= 0L ? Long.MAX_VALUE : endTime;
                    }
                case 8:
                    {
                        LiveDl download = (LiveDl) o;
                        return download.key;
                    }
                case 9:
                    {
                        LiveSlot slot = (LiveSlot) o;
                        // Every string field is passed through Json.quote; year, size and pic are
                        // written raw.
                        String key = Json.quote(slot.key);
                        String hash = Json.quote(slot.hash);
                        String name = Json.quote(slot.name);
                        String title = Json.quote(slot.title);
                        int year = slot.year;
                        List badgeList = slot.badges;
                        // A limit of -1 joins every badge, each quoted by mode 10, inside
                        // brackets. An empty list gives "[]".
                        String badges = CollectionsKt.joinToString(badgeList, ",", "[", "]", -1, "...", new ValueMapper(10));
                        String kind = Json.quote(slot.kind);
                        String tracker = Json.quote(slot.tracker);
                        long size = slot.size;
                        boolean pic = slot.pic;
                        String trailer = Json.quote(slot.trailer);
                        List tagList = slot.tags;
                        String tags = CollectionsKt.joinToString(tagList, ",", "[", "]", -1, "...", new ValueMapper(10));
                        // Keys are written in a fixed order, with k holding the slot key.
                        return "{\"k\":" + key + ",\"hash\":" + hash + ",\"name\":" + name + ",\"title\":" + title
                                + ",\"year\":" + year + ",\"badges\":" + badges + ",\"kind\":" + kind
                                + ",\"tracker\":" + tracker + ",\"size\":" + size + ",\"pic\":" + pic
                                + ",\"trailer\":" + trailer + ",\"tags\":" + tags + "}";
                    }
                case 10:
                    {
                        String value = (String) o;
                        return Json.quote(value);
                    }
                case 11:
                    {
                        String magnet = (String) o;
                        // URLEncoder turns a space into '+' and a literal '+' into %2B. The
                        // replace therefore changes only spaces: "a b" becomes "a%20b".
                        String encoded = URLEncoder.encode(magnet, "UTF-8");
                        return "magnet=".concat(StringsKt.replace(encoded, "+", "%20", false));
                    }
                case 12:
                    {
                        NamedBytes file = (NamedBytes) o;
                        // The data uses standard Base64 with padding, written between quotes.
                        return "{\"name\":" + Json.quote(file.name) + ",\"data\":\""
                                + Base64.getEncoder().encodeToString(file.bytes) + "\"}";
                    }
                case 13:
                    {
                        Byte value = (Byte) o;
                        // Uppercase form of mode 2: 10 gives "0A".
                        return String.format("%02X", value);
                    }
                case 14:
                    {
                        Throwable error = (Throwable) o;
                        Throwable cause = error.getCause();
                        // Returns null when there is no cause or the cause is the throwable
                        // itself.
                        return cause == null || cause == error ? null : cause;
                    }
                case 15:
                    return Unit.INSTANCE;
                default:
                    {
                        Map.Entry entry = (Map.Entry) o;
                        Object key = entry.getKey();
                        Object value = entry.getValue();
                        // Joins key and value with a colon, so an entry a=1 gives "a:1".
                        return key + ":" + value;
                    }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw here only satisfies the compiler.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original throwable propagates without being
        // wrapped.
        throw (T) thrown;
    }
}
