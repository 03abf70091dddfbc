package selectors;

import java.util.Set;

import app.ixrilin.LiveDl;
import kotlin.jvm.functions.Function1;

/**
 * Sort key over LiveDl (kind 1, the only one used): false when the item's state is in set, so
 * those items sort first.
 */
public final class SetMatcher implements Function1 {
    public final int kind;
    public final Set set;

    public SetMatcher(int kind, Set set) {
        this.kind = kind;
        this.set = set;
    }

    @Override
    public final Object invoke(Object value) {
        return !set.contains(((LiveDl) value).state);
    }
}
