package w3;

import java.util.Set;
import kotlin.collections.SetsKt;

/** kotlin.collections.EmptySet under R8's name: b is the empty set. */
public final class p_2 {
    private p_2() {}

    public static final Set b = SetsKt.emptySet();
}
