/*
 * Pairs an item's name with the error text explaining why it could not be added. Equality and
 * hashing both use the two strings.
 */
package app.ixrilin;

import java.util.Objects;

/** An item that could not be added, with the error. */
public final class NotAdded {
    public final String name;
    public final String error;

    public NotAdded(String name, String error) {
        this.name = name;
        this.error = error;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotAdded)) return false;
        NotAdded s = (NotAdded) o;
        return Objects.equals(name, s.name)
                && Objects.equals(error, s.error);
    }

    @Override
    public int hashCode() {
        // The name's hash is weighted by 31 before the error's hash is added. For example, hashes
        // 2 and 5 give 2*31 + 5 = 67.
        int i = name.hashCode() * 31;
        return error.hashCode() + i;
    }

    @Override
    public String toString() {
        return "NotAdded(name=" + name + ", error=" + error + ")";
    }
}
