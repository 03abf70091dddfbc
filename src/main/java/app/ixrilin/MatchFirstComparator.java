package app.ixrilin;

import i4.i_2;
import java.util.Comparator;

// Orders strings equal to the target before all others.
public final class MatchFirstComparator implements Comparator {
    public final String target;

    public MatchFirstComparator(String target) {
        this.target = target;
    }

    @Override
    public final int compare(Object first, Object second) {
        String target = this.target;
        Integer firstRank = !i_2.a((String) first, target) ? 1 : 0;
        Integer secondRank = !i_2.a((String) second, target) ? 1 : 0;
        if (firstRank.equals(secondRank)) {
            return 0;
        }
        return firstRank.compareTo(secondRank);
    }
}
