package w3;

import java.util.Map;
import kotlin.collections.MapsKt;

/** kotlin.collections.EmptyMap under R8's name (that class is not public): b is the empty map. */
public final class o {
    private o() {}

    public static final Map b = MapsKt.emptyMap();
}
