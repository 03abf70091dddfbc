package m4;

import kotlin.jvm.functions.Function0;

/** R8's merged lambda class; kind 0 is { value }, the seed of a generated sequence. */
public final class f_2 implements Function0<Object> {
    private final Object value;

    public f_2(int kind, Object value) { this.value = value; }

    @Override
    public Object invoke() { return value; }
}
