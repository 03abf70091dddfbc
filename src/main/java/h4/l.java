package h4;

import kotlin.jvm.functions.Function1;

/** kotlin.jvm.functions.Function1 under R8's name. Implementers write g() (R8's invoke); invoke() and apply() hand on. */
public interface l extends Function1<Object, Object> {
    Object g(Object value);

    @Override
    default Object invoke(Object value) { return g(value); }

    default Object apply(Object value) { return g(value); }
}
