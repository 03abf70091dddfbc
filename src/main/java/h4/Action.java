package h4;

import kotlin.jvm.functions.Function0;

/**
 * kotlin.jvm.functions.Function0 under a made-up name. Implementers write invoke(); a() hands on.
 * Raw, as Kotlin's own function references are, so that a FunctionReferenceImpl (i4.h_2) can be one.
 */
@SuppressWarnings("rawtypes")
public interface Action extends Function0 {
    default Object a() { return invoke(); }
}
