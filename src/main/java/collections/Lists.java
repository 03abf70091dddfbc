package collections;

import java.util.List;
import kotlin.collections.CollectionsKt;

/** kotlin.collections.CollectionsKt (list builders) under a made-up name. */
public final class Lists {
    private Lists() {}

    @SafeVarargs
    public static <T> List<T> listOf(T... elements) { return CollectionsKt.listOf(elements); }

    @SafeVarargs
    public static <T> List<T> listOfNotNull(T... elements) { return CollectionsKt.listOfNotNull(elements); }
}
