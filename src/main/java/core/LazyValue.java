package core;

import kotlin.jvm.functions.Function0;

/** The kotlin.Lazy of LazyKt.lazy(initializer) under another made-up name; the same as lang.LazyHolder. */
public final class LazyValue extends lang.LazyHolder {
    public LazyValue(Function0<?> initializer) { super(initializer); }
}
