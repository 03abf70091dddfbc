package app.ixrilin;

// Fixed timing values; the class has no state, so every instance is equal.
public final class Timing {

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof Timing;
    }

    public final int hashCode() {
        int result = Long.hashCode(250L) * 31;
        result = (Long.hashCode(500L) + result) * 31;
        result = (Long.hashCode(750L) + result) * 31;
        result = (Long.hashCode(250L) + result) * 31;
        return Long.hashCode(400L) + result;
    }

    public final String toString() {
        return "Timing(nameAt=250, wanAt=500, lastAt=750, directGap=250, window=400)";
    }
}
