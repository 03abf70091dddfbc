package w3;

import java.util.ArrayList;
import java.util.Collection;

/** CollectionsKt under a made-up name in R8's package; joinToString is collections.CollectionUtils'. */
public final class CollectionUtils extends collections.CollectionUtils {
    private CollectionUtils() {}

    /** plus(collection, iterable), which builds an ArrayList. */
    public static ArrayList plus(Collection<?> first, Iterable<?> second) { return f_2.S(first, second); }
}
