package collections;

import java.util.List;
import kotlin.collections.CollectionsKt;

/** CollectionsKt.listOf under a made-up name. */
public final class ListUtils {
    private ListUtils() {}

    @SafeVarargs
    public static <T> List<T> listOf(T... elements) { return CollectionsKt.listOf(elements); }
}
