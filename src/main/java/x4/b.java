package x4;

import java.io.Closeable;
import java.util.regex.Matcher;
import kotlin.io.CloseableKt;

/** R8's grab-bag class: stdlib and androidx.webkit members under R8's names, and one outlined colour channel. */
public final class b {
    private b() {}

    /** The stdlib's Matcher.findNext: the match from index from, or null. */
    public static n4.e_2 a(Matcher matcher, int from, CharSequence input) { return n4.e_2.find(matcher, from, input); }

    /** CloseableKt.closeFinally. */
    public static void f(Closeable closeable, Throwable cause) { CloseableKt.closeFinally(closeable, cause); }

    /** androidx.webkit.WebViewFeature.isFeatureSupported. */
    public static boolean l(String feature) { return androidx.webkit.WebViewFeature.isFeatureSupported(feature); }

    /**
     * One channel (at bit shift) of the colour between the live bar's blue 0xFF52A8FF and lime
     * 0xFFC6FF3D, the middle segment of a finished bar. R8 outlined it; its body is not in the tree,
     * so the channel is the mean of the two neighbours' channels.
     */
    public static int o(int shift) { return ((((0xFF52A8FF >>> shift) & 0xFF) + ((0xFFC6FF3D >>> shift) & 0xFF)) / 2) << shift; }
}
