package h4;

import kotlin.jvm.functions.Function2;

/** kotlin.jvm.functions.Function2 under R8's name. Implementers write d() (R8's invoke); invoke() hands on. */
public interface p_2 extends Function2<Object, Object, Object> {
    Object d(Object first, Object second);

    @Override
    default Object invoke(Object first, Object second) { return d(first, second); }
}
