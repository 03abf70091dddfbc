package matching;

import java.util.regex.Matcher;
import text.MatchFound;

/** The stdlib's Matcher.findNext under a made-up name: the match from index from, or null. */
public final class TaskUtils {
    private TaskUtils() {}

    public static MatchFound find(Matcher matcher, int from, CharSequence input) { return matcher.find(from) ? new MatchFound(matcher, input) : null; }
}
