package lang;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/** The kotlin.Lazy that LazyKt.lazy(initializer) makes (its class is not public): built on first read, once. */
public class LazyHolder implements v3.f_2 {
    private final Lazy<Object> lazy;

    public LazyHolder(Function0<?> initializer) { this.lazy = LazyKt.lazy((Function0<Object>) initializer); }

    @Override
    public Object getValue() { return lazy.getValue(); }

    @Override
    public boolean isInitialized() { return lazy.isInitialized(); }
}
