package tasks;

import java.io.Closeable;
import java.util.regex.Matcher;
import kotlin.io.CloseableKt;
import text.MatchHit;

/** Kotlin stdlib helpers under a made-up name. */
public final class TaskUtils {
    private TaskUtils() {}

    /** CloseableKt.closeFinally. */
    public static void closeSuppressed(Closeable closeable, Throwable cause) { CloseableKt.closeFinally(closeable, cause); }

    /** The stdlib's Matcher.findNext: the match from index from, or null. */
    public static MatchHit find(Matcher matcher, int from, CharSequence input) { return matcher.find(from) ? new MatchHit(matcher, input) : null; }
}
