package a;

import java.util.Set;
import kotlin.collections.SetsKt;

/** SetsKt.setOf under R8's grab-bag name. */
public final class a_2 {
    private a_2() {}

    @SafeVarargs
    public static <T> Set<T> q(T... elements) { return SetsKt.setOf(elements); }
}
