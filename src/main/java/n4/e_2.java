package n4;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * kotlin.text.MatcherMatchResult under R8's name (the stdlib keeps it package-private, so it cannot be
 * named): the match that Matcher a has just found in input.
 */
public class e_2 {
    public final Matcher a;
    public final CharSequence input;

    public e_2(Matcher a, CharSequence input) {
        this.a = a;
        this.input = input;
    }

    /** Finds the next match from index; null when there is none (the stdlib's Matcher.findNext). */
    public static e_2 find(Matcher matcher, int from, CharSequence input) { return matcher.find(from) ? new e_2(matcher, input) : null; }

    /** getGroupValues(): every group, "" for a group that took no part. */
    public final List<String> a() {
        List<String> values = new ArrayList<>();
        for (int i = 0; i <= a.groupCount(); i++) values.add(a.group(i) == null ? "" : a.group(i));
        return values;
    }

    /** next(): the match after this one, one character on after an empty match. */
    public final e_2 next() {
        int from = a.end() + (a.end() == a.start() ? 1 : 0);
        return from <= input.length() ? find(a.pattern().matcher(input), from, input) : null;
    }
}
