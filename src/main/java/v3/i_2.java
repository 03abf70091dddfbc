package v3;

import kotlin.Unit;

/** kotlin.Unit under R8's name: a is Unit.INSTANCE. */
public final class i_2 {
    private i_2() {}

    public static final Unit a = Unit.INSTANCE;
}
