package w3;

import kotlin.collections.EmptyList;

/** kotlin.collections.EmptyList under R8's name: b is its INSTANCE. */
public final class n_2 {
    private n_2() {}

    public static final EmptyList b = EmptyList.INSTANCE;
}
