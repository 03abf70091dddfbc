package n4;

/** text.StringTrim as PairActionHandler names it. */
public final class StringTrim extends text.StringTrim {
    private StringTrim() {}
}
