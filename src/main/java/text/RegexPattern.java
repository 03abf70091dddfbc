package text;

/** kotlin.text.Regex under another made-up name (n4.h_2). */
public final class RegexPattern extends n4.h_2 {
    public RegexPattern(String pattern) { super(pattern); }

    public boolean matches(CharSequence input) { return regex.matches(input); }
}
