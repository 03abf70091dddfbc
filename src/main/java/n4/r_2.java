package n4;

import kotlin.text.StringsKt;

/** kotlin.text.StringsKt (StringsJVM) under R8's name, with R8's member names. */
public final class r_2 {
    private r_2() {}

    public static boolean B(String text, String suffix, boolean ignoreCase) { return StringsKt.endsWith(text, suffix, ignoreCase); }

    /** equals(text, other, ignoreCase = true); R8 kept the constant out of the call (a case-sensitive test would be Intrinsics.areEqual). */
    public static boolean C(String text, String other) { return StringsKt.equals(text, other, true); }

    public static String E(String text, String oldValue, String newValue, boolean ignoreCase) { return StringsKt.replace(text, oldValue, newValue, ignoreCase); }

    public static boolean F(String text, String prefix, boolean ignoreCase) { return StringsKt.startsWith(text, prefix, ignoreCase); }
}
