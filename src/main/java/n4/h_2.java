package n4;

import kotlin.text.Regex;

/** kotlin.text.Regex under R8's name. Regex is final, so this holds one; a is matches. */
public class h_2 {
    public final Regex regex;

    public h_2(String pattern) { this.regex = new Regex(pattern); }

    /** R8's constructor with a leading merge tag. */
    public h_2(int tag, String pattern) { this(pattern); }

    public final boolean a(CharSequence input) { return regex.matches(input); }
}
