package y3;

import kotlin.jvm.functions.Function0;

/** y3.a_2, the thread of kotlin.concurrent.thread(block), under a made-up name. */
public final class Worker extends y3.a_2 {
    public Worker(Function0<?> block) { super(block); }
}
