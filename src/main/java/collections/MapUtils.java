package collections;

import core.ValuePair;
import java.util.Map;
import kotlin.collections.MapsKt;

/** kotlin.collections.MapsKt under another made-up name. Its pairs are core.ValuePair, so putAll puts their fields. */
public final class MapUtils {
    private MapUtils() {}

    public static int capacityFor(int expectedSize) { return MapsKt.mapCapacity(expectedSize); }

    public static void putAll(Map map, ValuePair[] pairs) { for (ValuePair pair : pairs) map.put(pair.first, pair.second); }
}
