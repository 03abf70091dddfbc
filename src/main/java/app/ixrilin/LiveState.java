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
    public final long extra;
    public final List items;

    public LiveState(long seq, String lead, int n, int q, long x, List d) {
        Intrinsics.checkNotNullParameter(lead, "lead");
        this.sequence = seq;
        this.lead = lead;
        this.count = n;
        this.depth = q;
        this.extra = x;
        this.items = d;
    }

    // Kotlin's copy with defaults: a set mask bit keeps the state's value; count is always kept, items always replaced
    public static LiveState copy(LiveState state, long sequence, String lead, int depth, long extra, List items, int mask) {
        long newSequence = (mask & 1) != 0 ? state.sequence : sequence;
        String newLead = (mask & 2) != 0 ? state.lead : lead;
        int newCount = state.count;
        int newDepth = (mask & 8) != 0 ? state.depth : depth;
        long newExtra = (mask & 16) != 0 ? state.extra : extra;
        state.getClass();
        Intrinsics.checkNotNullParameter(newLead, "lead");
        return new LiveState(newSequence, newLead, newCount, newDepth, newExtra, items);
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
        if (this.extra != liveState.extra) {
            return false;
        }
        return Intrinsics.areEqual(this.items, liveState.items);
    }

    public final int hashCode() {
        int result = (Long.hashCode(this.sequence) * 31 + Objects.hashCode(this.lead)) * 31;
        result = (Integer.hashCode(this.count) + result) * 31;
        result = (Integer.hashCode(this.depth) + result) * 31;
        result = (Long.hashCode(this.extra) + result) * 31;
        return this.items.hashCode() + result;
    }

    public final String toString() {
        long sequence = this.sequence;
        String lead = this.lead;
        int count = this.count;
        int depth = this.depth;
        long extra = this.extra;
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
        sb.append(extra);
        sb.append(", d=");
        sb.append(items);
        sb.append(")");
        return sb.toString();
    }
}
