package text;

import java.util.regex.Matcher;

/** kotlin.text.MatcherMatchResult (n4.e_2) under another made-up name; matcher is its Matcher. */
public final class MatchFound extends n4.e_2 {
    public final Matcher matcher;

    public MatchFound(Matcher matcher, CharSequence input) {
        super(matcher, input);
        this.matcher = matcher;
    }
}
