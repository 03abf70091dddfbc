/*
 * Immutable value for one probe row: a host, its rank among candidates, the total count and a
 * probe outcome that may be null. equals, hashCode and toString all use the same four fields, so
 * two rows with equal fields are equal and hash alike.
 */
package com.telsavex.rtorrent16;

import app.ixrilin.ProbeResult;
import kotlin.jvm.internal.Intrinsics;

public final class LineEntry {
    public final String host;
    public final int index;
    public final ProbeResult outcome;
    public final int total;

    public LineEntry(String host, int index, int total, ProbeResult outcome) {
        // A null host throws at construction, with the message naming "host".
        Intrinsics.checkNotNullParameter(host, "host");
        this.host = host;
        this.index = index;
        this.total = total;
        this.outcome = outcome;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LineEntry)) {
            return false;
        }
        LineEntry lineEntry = (LineEntry) obj;
        if (!Intrinsics.areEqual(this.host, lineEntry.host) || this.index != lineEntry.index || this.total != lineEntry.total || this.outcome != lineEntry.outcome) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Fields are folded in declaration order with multiplier 31. A null outcome adds 0, so two
        // rows that differ only by one null outcome still hash by host, index and total.
        int hash = this.host.hashCode() * 31;
        hash = (Integer.hashCode(this.index) + hash) * 31;
        hash = (Integer.hashCode(this.total) + hash) * 31;
        ProbeResult probeResult = this.outcome;
        return hash + (probeResult == null ? 0 : probeResult.hashCode());
    }

    public final String toString() {
        return "Line(host=" + this.host + ", index=" + this.index + ", total=" + this.total + ", outcome=" + this.outcome + ")";
    }
}
