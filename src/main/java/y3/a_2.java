package y3;

import kotlin.jvm.functions.Function0;

/** The thread of kotlin.concurrent.ThreadsKt.thread(block) under R8's name (its class is not public): it runs block once started. */
public class a_2 extends Thread {
    public a_2(Function0<?> block) { super(block::invoke); }
}
