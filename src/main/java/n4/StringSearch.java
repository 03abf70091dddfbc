package n4;

/** text.StringSearch as PairActionHandler names it. */
public final class StringSearch extends text.StringSearch {
    private StringSearch() {}
}
