package n4;

import kotlin.text.StringsKt;

/** kotlin.text.StringsKt (number parsing) under R8's name. */
public final class q {
    private q() {}

    /** toLongOrNull(text). */
    public static Long A(String text) { return StringsKt.toLongOrNull(text); }

    /** toIntOrNull(text, radix), arguments swapped. */
    public static Integer z(int radix, String text) { return StringsKt.toIntOrNull(text, radix); }
}
