package text;

import kotlin.text.StringsKt;

/** kotlin.text.StringsKt (StringsJVM) under a made-up name. */
public class StringSearch {
    protected StringSearch() {}

    public static boolean endsWith(String text, String suffix, boolean ignoreCase) { return StringsKt.endsWith(text, suffix, ignoreCase); }

    /** equals(text, other, ignoreCase = true). */
    public static boolean equalsIgnoreCase(String text, String other) { return StringsKt.equals(text, other, true); }

    public static String replace(String text, String oldValue, String newValue, boolean ignoreCase) { return StringsKt.replace(text, oldValue, newValue, ignoreCase); }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) { return StringsKt.startsWith(text, prefix, ignoreCase); }
}
