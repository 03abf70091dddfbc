package collections;

import java.util.List;
import kotlin.collections.ArraysKt;

/** kotlin.collections.ArraysKt.asList under a made-up name. */
public final class BooleanSequence {
    private BooleanSequence() {}

    public static <T> List<T> asList(T[] elements) { return ArraysKt.asList(elements); }
}
