package g1;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

/** Kotlin stdlib members under R8's grab-bag name. */
public final class a_2 {
    private a_2() {}

    /** coerceIn(value, min, max). */
    public static int c(int value, int min, int max) { return RangesKt.coerceIn(value, min, max); }

    /** roundToInt(value). */
    public static int J(double value) { return MathKt.roundToInt(value); }
}
