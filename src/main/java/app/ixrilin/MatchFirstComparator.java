/*
 * Ranks each element 0 when it equals the target, with nulls compared safely, and 1 otherwise,
 * then compares the ranks, so any two non-matching elements compare as equal.
 */
package app.ixrilin;

import java.util.Comparator;
import kotlin.jvm.internal.Intrinsics;

// Orders strings equal to the target before all others.
public final class MatchFirstComparator implements Comparator {
    public final String target;

    public MatchFirstComparator(String target) {
        this.target = target;
    }

    @Override
    public final int compare(Object first, Object second) {
        String target = this.target;
        // Elements are cast to String, so a non-string throws ClassCastException; e.g. target "a"
        // with first "b" and second "a" gives ranks 1 and 0, and compare returns a positive value.
        Integer firstRank = !Intrinsics.areEqual((String) first, target) ? 1 : 0;
        Integer secondRank = !Intrinsics.areEqual((String) second, target) ? 1 : 0;
        if (firstRank.equals(secondRank)) {
            return 0;
        }
        return firstRank.compareTo(secondRank);
    }
}
