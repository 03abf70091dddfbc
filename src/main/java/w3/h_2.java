package w3;

import kotlin.collections.CollectionsKt;

/** CollectionsKt.collectionSizeOrDefault under R8's name, the default 10 kept out of the call. */
public final class h_2 {
    private h_2() {}

    public static int J(Iterable<?> items) { return CollectionsKt.collectionSizeOrDefault(items, 10); }
}
