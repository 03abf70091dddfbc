/*
 * Pairs an up flag with a set of kinds, and is compared and hashed by both. StatePoller uses
 * equals against the baseline to decide whether a newer state should be published.
 */
package app.ixrilin;

import java.util.Set;

public final class ServiceState {

    public final boolean up;
    public final Object kinds;

    public ServiceState(boolean up, Set kinds) {
        this.up = up;
        this.kinds = kinds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServiceState)) return false;
        ServiceState other = (ServiceState) o;
        return up == other.up && kinds.equals(other.kinds);
    }

    @Override
    public int hashCode() {
        int i = Boolean.hashCode(up) * 31;
        return kinds.hashCode() + i;
    }

    @Override
    public String toString() {
        return "State(up=" + up + ", kinds=" + kinds + ")";
    }
}
