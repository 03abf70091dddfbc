/*
 * Immutable triple of integers page, cover and inset with value equality: two rooms are equal only
 * when all three match. hashCode folds them with multiplier 31, and toString prints them in
 * declaration order.
 */
package app.ixrilin;

public final class Room {
    public final int page;
    public final int cover;
    public final int inset;

    public Room(int page, int cover, int inset) {
        this.page = page;
        this.cover = cover;
        this.inset = inset;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Room)) {
            return false;
        }
        Room room = (Room) obj;
        if (this.page != room.page) {
            return false;
        }
        if (this.cover != room.cover) {
            return false;
        }
        return this.inset == room.inset;
    }

    public final int hashCode() {
        // E.g. page 1, cover 2 and inset 3 hash to (1*31+2)*31+3 = 1026.
        int result = Integer.hashCode(this.page) * 31;
        result = (Integer.hashCode(this.cover) + result) * 31;
        return Integer.hashCode(this.inset) + result;
    }

    public final String toString() {
        int page = this.page;
        int cover = this.cover;
        int inset = this.inset;
        StringBuilder sb = new StringBuilder("Room(page=");
        sb.append(page);
        sb.append(", cover=");
        sb.append(cover);
        sb.append(", inset=");
        sb.append(inset);
        sb.append(")");
        return sb.toString();
    }
}
