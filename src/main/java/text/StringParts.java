package text;

import java.util.List;
import kotlin.text.StringsKt;

/** kotlin.text.StringsKt under another made-up name; R8 kept constant arguments out of the calls. */
public final class StringParts {
    private StringParts() {}

    /** indexOf(text, c, 0, false); mask marks the defaults. */
    public static int indexOf(CharSequence text, char c, int mask) { return StringsKt.indexOf(text, c, 0, false); }

    /** split(text, delimiters, false, 0). */
    public static List<String> splitByChars(CharSequence text, char[] delimiters) { return StringsKt.split(text, delimiters, false, 0); }

    /** split(text, delimiters, false, 0). */
    public static List<String> splitByStrings(CharSequence text, String[] delimiters) { return StringsKt.split(text, delimiters, false, 0); }

    /** startsWith(text, prefix, false), arguments swapped. */
    public static boolean startsWith(String prefix, String text) { return StringsKt.startsWith(text, prefix, false); }

    public static CharSequence trim(CharSequence text) { return StringsKt.trim(text); }
}
