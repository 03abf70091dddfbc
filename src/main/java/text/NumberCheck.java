package text;

import kotlin.text.StringsKt;

/** The number screen of StringsKt.toDoubleOrNull under a made-up name. */
public final class NumberCheck {
    private NumberCheck() {}

    public static boolean isNumber(String text) { return StringsKt.toDoubleOrNull(text) != null; }
}
