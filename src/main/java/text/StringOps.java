package text;

import java.util.List;
import kotlin.text.StringsKt;

/** kotlin.text.StringsKt under another made-up name. */
public final class StringOps {
    private StringOps() {}

    /** contains(text, c, false). */
    public static boolean contains(CharSequence text, char c) { return StringsKt.contains(text, c, false); }

    /** getLastIndex(text). */
    public static int lastIndex(CharSequence text) { return StringsKt.getLastIndex(text); }

    /** split(text, delimiters, false, 0). */
    public static List<String> split(CharSequence text, char[] delimiters) { return StringsKt.split(text, delimiters, false, 0); }

    public static String substringAfterLast(String text, char delimiter, String missing) { return StringsKt.substringAfterLast(text, delimiter, missing); }

    public static String substringBefore(String text, char delimiter, String missing) { return StringsKt.substringBefore(text, delimiter, missing); }

    public static String trimEnd(String text, char... chars) { return StringsKt.trimEnd(text, chars); }
}
