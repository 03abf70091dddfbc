package v3;

/** kotlin.Pair under R8's name: fields b and c are first and second. */
public class c extends core.ValuePair {
    public final Object b;
    public final Object c;

    public c(Object b, Object c) {
        super(b, c);
        this.b = b;
        this.c = c;
    }
}
