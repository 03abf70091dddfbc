package functions;

/** kotlin.jvm.functions.Function1 under a made-up name. Implementers write invoke(); g() hands on. */
public interface FloatMapper extends h4.l {
    @Override
    Object invoke(Object value);

    @Override
    default Object g(Object value) { return invoke(value); }
}
