package v3;

/** kotlin.Pair as CommonUtilsKt names it; the same as v3.c. */
public final class Pair extends c {
    public Pair(Object b, Object c) {
        super(b, c);
    }
}
