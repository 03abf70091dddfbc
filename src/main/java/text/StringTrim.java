package text;

import java.util.List;
import kotlin.text.StringsKt;

/** kotlin.text.StringsKt under a made-up name. */
public class StringTrim {
    protected StringTrim() {}

    /** contains(text, c, false). */
    public static boolean containsChar(CharSequence text, char c) { return StringsKt.contains(text, c, false); }

    public static boolean isBlank(CharSequence text) { return StringsKt.isBlank(text); }

    /** split(text, delimiters, false, 0). */
    public static List<String> split(CharSequence text, char[] delimiters) { return StringsKt.split(text, delimiters, false, 0); }

    /** removePrefix(text, prefix), arguments swapped. */
    public static String stripPrefix(CharSequence prefix, String text) { return StringsKt.removePrefix(text, prefix); }

    public static String substringBefore(String text, char delimiter, String missing) { return StringsKt.substringBefore(text, delimiter, missing); }

    public static CharSequence trim(CharSequence text) { return StringsKt.trim(text); }

    /** trim(text, c): the character c trimmed from both ends. */
    public static String trimChar(String text, char c) { return StringsKt.trim(text, c); }
}
