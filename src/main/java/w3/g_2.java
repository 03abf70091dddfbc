package w3;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;

/** kotlin.collections.CollectionsKt (list builders) under R8's name. */
public final class g_2 {
    private g_2() {}

    @SafeVarargs
    public static <T> List<T> F(T... elements) { return CollectionsKt.listOf(elements); }

    /** listOfNotNull, which builds an ArrayList. */
    @SafeVarargs
    public static <T> ArrayList<T> G(T... elements) { return (ArrayList<T>) CollectionsKt.listOfNotNull(elements); }

    public static void I() { CollectionsKt.throwIndexOverflow(); }
}
