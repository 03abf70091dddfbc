package text;

import java.util.regex.Matcher;

/** kotlin.text.MatcherMatchResult (n4.e_2) under a made-up name; groups() is getGroupValues(). */
public final class MatchHit extends n4.e_2 {
    public MatchHit(Matcher matcher, CharSequence input) { super(matcher, input); }

    public Groups groups() { return new Groups(a()); }
}
