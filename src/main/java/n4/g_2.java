package n4;

import kotlin.jvm.functions.Function1;

/** Regex.findAll's next-match function (MatchResult::next) under R8's name; j is its instance. */
public final class g_2 implements Function1<Object, Object> {
    public static final g_2 j = new g_2();

    private g_2() {}

    @Override
    public Object invoke(Object match) { return ((e_2) match).next(); }
}
