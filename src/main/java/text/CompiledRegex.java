package text;

import java.util.regex.Pattern;

/** kotlin.text.Regex under a made-up name (n4.h_2); pattern is its java Pattern (toPattern()). */
public final class CompiledRegex extends n4.h_2 {
    public final Pattern pattern = regex.toPattern();

    public CompiledRegex(String pattern) { super(pattern); }

    /** R8's constructor with a leading merge tag. */
    public CompiledRegex(int tag, String pattern) { super(pattern); }
}
