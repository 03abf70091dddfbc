package w3;

import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.collections.MapsKt;

/** kotlin.collections.MapsKt under R8's name. Its pairs are v3.c, so x and y put their fields. */
public final class q {
    private q() {}

    public static int w(int expectedSize) { return MapsKt.mapCapacity(expectedSize); }

    /** putAll(map, pairs). */
    public static void x(Map map, v3.c[] pairs) { for (v3.c pair : pairs) map.put(pair.b, pair.c); }

    /** toMap(pairs), in the pairs' order. */
    public static Map y(Iterable<?> pairs) { Map map = new LinkedHashMap(); for (Object pair : pairs) map.put(((v3.c) pair).b, ((v3.c) pair).c); return map; }

    /** toMutableMap, which builds a LinkedHashMap. */
    public static LinkedHashMap z(Map map) { return (LinkedHashMap) MapsKt.toMutableMap(map); }
}
