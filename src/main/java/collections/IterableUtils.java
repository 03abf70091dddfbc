package collections;

import kotlin.collections.CollectionsKt;

/** CollectionsKt.collectionSizeOrDefault(items, 10) under a made-up name. */
public final class IterableUtils {
    private IterableUtils() {}

    public static int sizeOrDefault(Iterable<?> items) { return CollectionsKt.collectionSizeOrDefault(items, 10); }
}
