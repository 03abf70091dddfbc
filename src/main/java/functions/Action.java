package functions;

/** kotlin.jvm.functions.Function0 under a made-up name. Implementers write invoke(); a() hands on. */
public interface Action extends h4.a_2 {
    @Override
    Object invoke();

    @Override
    default Object a() { return invoke(); }
}
