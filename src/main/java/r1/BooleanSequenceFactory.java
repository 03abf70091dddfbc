package r1;

import java.util.List;
import kotlin.collections.CollectionsKt;

/** CollectionsKt.listOf(element) under a made-up name in R8's package. */
public final class BooleanSequenceFactory {
    private BooleanSequenceFactory() {}

    public static <T> List<T> listOf(T element) { return CollectionsKt.listOf(element); }
}
