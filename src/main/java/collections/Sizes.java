package collections;

import kotlin.collections.CollectionsKt;

/** CollectionsKt.collectionSizeOrDefault(items, 10) under another made-up name. */
public final class Sizes {
    private Sizes() {}

    public static int collectionSizeOrDefault(Iterable<?> items) { return CollectionsKt.collectionSizeOrDefault(items, 10); }
}
