/*
 * Immutable value holding an item, its AddrKind group and an integer rank, with equality and
 * hashing over all three, so two candidates match only when item (null-aware), group and rank all
 * agree.
 */
package app.ixrilin;

import kotlin.jvm.internal.Intrinsics;

public final class Candidate {
    public final Object item;
    public final AddrKind group;
    public final int rank;

    public Candidate(Object item, AddrKind group, int rank) {
        Intrinsics.checkNotNullParameter(group, "group");
        this.item = item;
        this.group = group;
        this.rank = rank;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Candidate)) {
            return false;
        }
        Candidate candidate = (Candidate) obj;
        if (!Intrinsics.areEqual(this.item, candidate.item)) {
            return false;
        }
        if (this.group != candidate.group) {
            return false;
        }
        return this.rank == candidate.rank;
    }

    public final int hashCode() {
        Object item = this.item;
        // Folds the fields with multiplier 31, a null item counting as 0; e.g. item hash 1, group
        // hash 2 and rank 3 give 3 + (2 + 1*31)*31 = 1026.
        return this.rank + ((this.group.hashCode() + ((item == null ? 0 : item.hashCode()) * 31)) * 31);
    }

    public final String toString() {
        return "Cand(item=" + this.item + ", group=" + this.group + ", rank=" + this.rank + ")";
    }
}
