/*
 * Records one probe step: a Candidate, a total count and an optional ProbeResult outcome,
 * compared, hashed and printed over all three.
 */
package app.ixrilin;


import kotlin.jvm.internal.Intrinsics;
public final class Step {
   public final Candidate candidate;
   public final int total;
   public final ProbeResult outcome;

   public Step(Candidate candidate, int total, ProbeResult outcome) {
      this.candidate = candidate;
      this.total = total;
      this.outcome = outcome;
   }

   @Override
   public final String toString() {
      return "Step(cand=" + this.candidate + ", total=" + this.total + ", outcome=" + this.outcome + ")";
   }

   @Override
   public final int hashCode() {
      // candidate is dereferenced, so it must be non-null.
      int result = this.candidate.hashCode() * 31;
      result = (Integer.hashCode(this.total) + result) * 31;
      // A null outcome adds 0. Example: candidate hash h and total 3 with no outcome give (h*31 +
      // 3)*31.
      ProbeResult outcome = this.outcome;
      return result + (outcome == null ? 0 : outcome.hashCode());
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof Step)) {
         return false;
      }
      Step step = (Step) other;
      if (!Intrinsics.areEqual(this.candidate, step.candidate)) {
         return false;
      }
      if (this.total != step.total) {
         return false;
      }
      // outcome is compared by identity, so two steps are equal only when they refer to the same
      // ProbeResult object or both have none.
      return this.outcome == step.outcome;
   }
}
