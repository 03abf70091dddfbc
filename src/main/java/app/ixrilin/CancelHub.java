package app.ixrilin;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

// Marks itself cancelled and runs every registered callback; a failing callback does not stop the others.
public final class CancelHub {
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    public volatile boolean cancelled;

    public final void cancel() {
        this.cancelled = true;
        Iterator it = this.listeners.iterator();
        Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
        while (it.hasNext()) {
            try {
                ((Function0) it.next()).invoke();
            } catch (Exception unused) {
            }
        }
    }
}
