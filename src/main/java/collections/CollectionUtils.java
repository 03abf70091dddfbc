package collections;

import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** kotlin.collections.CollectionsKt under a made-up name. */
public class CollectionUtils {
    protected CollectionUtils() {}

    public static Object first(Iterable<?> items) { return CollectionsKt.first(items); }

    /** joinToString$default as R8 shaped it: a null prefix, postfix or transform is the default; mask marks them. */
    public static String joinToString(Iterable<?> items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int mask) {
        return w3.f_2.P(items, separator, prefix, postfix, transform, mask);
    }

    /** drop(list, 1). */
    public static <T> List<T> rest(Iterable<T> items) { return CollectionsKt.drop(items, 1); }

    /** take(items, count), arguments swapped. */
    public static <T> List<T> take(int count, Iterable<T> items) { return CollectionsKt.take(items, count); }

    public static <T> List<T> toList(Iterable<T> items) { return CollectionsKt.toList(items); }
}
