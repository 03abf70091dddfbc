/*
 * Immutable session record holding a cookie name and value, a lifetime count, a user, a list of
 * secondary routes, a start string and an optional remote pairing request. equals checks all seven
 * fields and uses Objects.equals only for remote. hashCode folds the same seven fields, in the
 * same order, through a multiply-by-31 chain.
 */
package app.ixrilin;

import app.ui.PairRequest;
import java.util.ArrayList;
import java.util.Objects;

public final class Session {

    public final String cookie;
    public final String value;
    public final int lifeDays;

    public final String user;
    /**
     * A raw ArrayList. Its element type is not fixed here, and its equals and hashCode take part
     * in the session's own.
     */
    public final ArrayList secondaryRoutes;

    public final String start;

    public final PairRequest remote;

    public Session(String cookie, String value, int lifeDays, String user,
                   ArrayList secondaryRoutes, String start, PairRequest remote) {
        this.cookie = cookie;
        this.value = value;
        this.lifeDays = lifeDays;
        this.user = user;
        this.secondaryRoutes = secondaryRoutes;
        this.start = start;
        this.remote = remote;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Session)) return false;
        Session session = (Session) o;
        return cookie.equals(session.cookie)
                && value.equals(session.value)
                && lifeDays == session.lifeDays
                && user.equals(session.user)
                && secondaryRoutes.equals(session.secondaryRoutes)
                && start.equals(session.start)
                && Objects.equals(remote, session.remote);
    }

    @Override
    public int hashCode() {
        int result = (cookie.hashCode() * 31 + Objects.hashCode(value)) * 31;
        result = ((Integer.hashCode(lifeDays) + result) * 31 + Objects.hashCode(user)) * 31;
        result = ((secondaryRoutes.hashCode() + result) * 31 + Objects.hashCode(start)) * 31;
        // A null remote contributes 0 to the hash.
        return result + (remote == null ? 0 : remote.hashCode());
    }

    @Override
    public String toString() {
        // The text prints lifeDays as days and secondaryRoutes as addresses, so logs use those
        // labels.
        return "Session(cookie=" + cookie + ", value=" + value + ", days=" + lifeDays
                + ", user=" + user + ", addresses=" + secondaryRoutes + ", start=" + start
                + ", remote=" + remote
                + ")";
    }
}
