package h4;

import kotlin.jvm.functions.Function1;

/** kotlin.jvm.functions.Function1 under a made-up name. Implementers write map(); invoke() hands on. */
public interface FloatMapper extends Function1<Object, Object> {
    Object map(Object value);

    @Override
    default Object invoke(Object value) { return map(value); }
}
