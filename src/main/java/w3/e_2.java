package w3;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

/** kotlin.collections.ArraysKt under R8's name. */
public final class e_2 {
    private e_2() {}

    /** joinToString(bytes, separator, transform) as R8 shaped joinToString$default; mask marks the defaults. */
    public static String a0(byte[] bytes, CharSequence separator, Function1 transform, int mask) {
        return ArraysKt.joinToString(bytes, separator, "", "", -1, "...", transform);
    }
}
