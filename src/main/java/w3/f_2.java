package w3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** kotlin.collections.CollectionsKt under R8's name, with R8's member names and argument orders. */
public class f_2 {
    f_2() {}

    /** drop(list, 1): R8 kept the constant out of the call. */
    public static <T> List<T> K(Iterable<T> items) { return CollectionsKt.drop(items, 1); }

    /** joinToString with every default. */
    public static String M(Iterable<?> items) { return CollectionsKt.joinToString(items, ", ", "", "", -1, "...", null); }

    public static <T> T N(List<T> list) { return CollectionsKt.firstOrNull(list); }

    /** joinToString$default as R8 shaped it: a null prefix, postfix or transform is the default; mask marks them. */
    public static String P(Iterable<?> items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int mask) {
        return CollectionsKt.joinToString(items, separator, prefix == null ? "" : prefix, postfix == null ? "" : postfix, -1, "...", transform);
    }

    public static <T> T Q(List<T> list) { return CollectionsKt.last(list); }

    /** plus(collection, iterable), which builds an ArrayList. */
    public static ArrayList S(Collection<?> first, Iterable<?> second) { return (ArrayList) CollectionsKt.plus((Collection<Object>) first, (Iterable<Object>) second); }

    public static <T> List<T> T(Iterable<T> items, Comparator<? super T> comparator) { return CollectionsKt.sortedWith(items, comparator); }

    /** take(items, count), arguments swapped. */
    public static <T> List<T> U(int count, Iterable<T> items) { return CollectionsKt.take(items, count); }

    public static int[] W(Collection<Integer> items) { return CollectionsKt.toIntArray(items); }

    public static <T> List<T> X(Iterable<T> items) { return CollectionsKt.toList(items); }
}
