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
      // candidate must be non-null; a null outcome hashes as 0.
      int var1 = this.candidate.hashCode() * 31;
      int var2 = (Integer.hashCode(this.total) + var1) * 31;
      ProbeResult var3 = this.outcome;
      return var2 + (var3 == null ? 0 : var3.hashCode());
   }

   @Override
   public final boolean equals(Object var1) {
      if (this == var1) {
         return true;
      }
      if (!(var1 instanceof Step)) {
         return false;
      }
      Step var2 = (Step)var1;
      if (!Intrinsics.areEqual(this.candidate, var2.candidate)) {
         return false;
      }
      if (this.total != var2.total) {
         return false;
      }
      // outcome is compared by reference, so Steps match only when both hold the same ProbeResult
      // instance or both hold null.
      return this.outcome == var2.outcome;
   }
}
