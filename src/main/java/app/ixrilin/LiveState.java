/*
 * Immutable snapshot of a sequence number, a lead string, a count, a depth, an end time and an
 * items list. copy derives a new snapshot from an old one under a bit mask. equals and hashCode
 * use all six fields in declaration order, and toString prints them under short labels.
 */
package app.ixrilin;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import java.util.Objects;

public final class LiveState {
    public final long sequence;
    public final String lead;
    public final int count;
    public final int depth;
    public final long endsAt;
    /**
     * Not null-checked by the constructor, yet hashCode calls items.hashCode() directly, so
     * hashing needs a non-null list.
     */
    public final List items;

    public LiveState(long sequence, String lead, int count, int depth, long endsAt, List items) {
        Intrinsics.checkNotNullParameter(lead, "lead");
        this.sequence = sequence;
        this.lead = lead;
        this.count = count;
        this.depth = depth;
        this.endsAt = endsAt;
        this.items = items;
    }

    // Kotlin's copy with defaults: a set mask bit keeps the state's value; count is always kept, items always replaced
    public static LiveState copy(LiveState state, long sequence, String lead, int depth, long endsAt, List items, int mask) {
        // Bits 1, 2, 8 and 16 keep sequence, lead, depth and endsAt, and bit 4 is never read; e.g.
        // mask 1 keeps the old sequence and takes lead, depth and endsAt from the arguments.
        long newSequence = (mask & 1) != 0 ? state.sequence : sequence;
        String newLead = (mask & 2) != 0 ? state.lead : lead;
        int newCount = state.count;
        int newDepth = (mask & 8) != 0 ? state.depth : depth;
        long newEndsAt = (mask & 16) != 0 ? state.endsAt : endsAt;
        state.getClass();
        // Lead is checked after selection, so a null lead argument fails only when bit 2 is clear.
        Intrinsics.checkNotNullParameter(newLead, "lead");
        return new LiveState(newSequence, newLead, newCount, newDepth, newEndsAt, items);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LiveState)) {
            return false;
        }
        LiveState liveState = (LiveState) obj;
        if (this.sequence != liveState.sequence) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lead, liveState.lead)) {
            return false;
        }
        if (this.count != liveState.count) {
            return false;
        }
        if (this.depth != liveState.depth) {
            return false;
        }
        if (this.endsAt != liveState.endsAt) {
            return false;
        }
        return Intrinsics.areEqual(this.items, liveState.items);
    }

    public final int hashCode() {
        // Sequence 1, lead hash 2, count 3, depth 4, endsAt 5 and items hash 6 fold to
        // ((((1*31+2)*31+3)*31+4)*31+5)*31+6.
        int result = (Long.hashCode(this.sequence) * 31 + Objects.hashCode(this.lead)) * 31;
        result = (Integer.hashCode(this.count) + result) * 31;
        result = (Integer.hashCode(this.depth) + result) * 31;
        result = (Long.hashCode(this.endsAt) + result) * 31;
        return this.items.hashCode() + result;
    }

    /**
     * Prints count as n, depth as q, endsAt as x and items as d.
     */
    public final String toString() {
        long sequence = this.sequence;
        String lead = this.lead;
        int count = this.count;
        int depth = this.depth;
        long endsAt = this.endsAt;
        List items = this.items;
        StringBuilder sb = new StringBuilder();
        sb.append("LiveState(seq=");
        sb.append(sequence);
        sb.append(", lead=");
        sb.append(lead);
        sb.append(", n=");
        sb.append(count);
        sb.append(", q=");
        sb.append(depth);
        sb.append(", x=");
        sb.append(endsAt);
        sb.append(", d=");
        sb.append(items);
        sb.append(")");
        return sb.toString();
    }
}
