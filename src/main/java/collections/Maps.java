package collections;

import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;

/** kotlin.collections.MapsKt under a made-up name. */
public final class Maps {
    private Maps() {}

    public static int mapCapacity(int expectedSize) { return MapsKt.mapCapacity(expectedSize); }

    public static void putAll(Map map, Pair[] pairs) { MapsKt.putAll(map, pairs); }
}
