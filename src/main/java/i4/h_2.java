package i4;

import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * kotlin.jvm.internal.FunctionReferenceImpl under R8's name. R8's constructor takes one more int than
 * the library's; c is the bound receiver (the library keeps it in its protected field receiver).
 */
public abstract class h_2 extends FunctionReferenceImpl {
    public final Object c;

    public h_2(int arity, Object receiver, Class owner, String name, String signature, int flags, int unused) {
        super(arity, receiver, owner, name, signature, flags);
        this.c = receiver;
    }
}
