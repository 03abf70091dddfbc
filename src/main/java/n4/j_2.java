package n4;

import java.util.List;
import kotlin.text.StringsKt;

/** kotlin.text.StringsKt under R8's name, with R8's member names; R8 kept constant arguments out of some calls. */
public final class j_2 {
    private j_2() {}

    public static boolean G(CharSequence text, char c) { return StringsKt.contains(text, c, false); }

    public static boolean H(CharSequence text, CharSequence other) { return StringsKt.contains(text, other, false); }

    /** indexOf(text, string, start, false); mask marks the defaults. */
    public static int M(CharSequence text, String string, int start, int mask) { return StringsKt.indexOf(text, string, start, false); }

    public static boolean O(CharSequence text) { return StringsKt.isBlank(text); }

    /** removePrefix(text, prefix), arguments swapped. */
    public static String Q(CharSequence prefix, String text) { return StringsKt.removePrefix(text, prefix); }

    public static String R(String text, CharSequence suffix) { return StringsKt.removeSuffix(text, suffix); }

    public static List<String> T(CharSequence text, char[] delimiters) { return StringsKt.split(text, delimiters, false, 0); }

    public static List<String> U(CharSequence text, String[] delimiters) { return StringsKt.split(text, delimiters, false, 0); }

    public static String W(String text, char delimiter, String missing) { return StringsKt.substringAfter(text, delimiter, missing); }

    public static String Y(String text, char delimiter, String missing) { return StringsKt.substringAfterLast(text, delimiter, missing); }

    public static String Z(String text, char delimiter, String missing) { return StringsKt.substringBefore(text, delimiter, missing); }

    public static CharSequence a0(CharSequence text) { return StringsKt.trim(text); }

    public static String b0(String text, char... chars) { return StringsKt.trim(text, chars); }

    public static String c0(String text, char... chars) { return StringsKt.trimEnd(text, chars); }
}
