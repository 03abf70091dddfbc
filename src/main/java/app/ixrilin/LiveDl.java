package app.ixrilin;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import java.util.Objects;
import kotlin.collections.EmptyList;

public final class LiveDl {
   public final String key;
   public final String state;
   public final double progress;
   public final long startTime;
   public final long endTime;
   public final long rate;
   public final long bytes;
   public final String extra;
   public final List hints;

   // Copy with a new state and start time; end time and rate are reset, bit 4 of the mask keeps the progress.
   public static LiveDl copy$default(LiveDl dl, String state, double progress, long startTime, int mask) {
      String key = dl.key;
      // Only bit 4 is read here: mask 4 keeps dl.progress, mask 0 takes the new progress. key,
      // bytes, extra and the same hints list come from dl.
      double newProgress = (mask & 4) != 0 ? dl.progress : progress;
      long bytes = dl.bytes;
      String extra = dl.extra;
      List hints = dl.hints;
      return new LiveDl(key, state, newProgress, startTime, 0L, 0L, bytes, extra, hints);
   }

   @Override
   public final String toString() {
      return "LiveDl(k=" + this.key + ", s=" + this.state + ", p=" + this.progress + ", at=" + this.startTime + ", end=" + this.endTime + ", r=" + this.rate + ", b=" + this.bytes + ", e=" + this.extra + ", h=" + this.hints + ")";
   }

   @Override
   public final int hashCode() {
      // key and hints are dereferenced directly, so both must be non-null.
      int result = (this.key.hashCode() * 31 + Objects.hashCode(this.state)) * 31;
      result = (Double.hashCode(this.progress) + result) * 31;
      result = (Long.hashCode(this.startTime) + result) * 31;
      result = (Long.hashCode(this.endTime) + result) * 31;
      result = (Long.hashCode(this.rate) + result) * 31;
      result = ((Long.hashCode(this.bytes) + result) * 31 + Objects.hashCode(this.extra)) * 31;
      return this.hints.hashCode() + result;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof LiveDl)) {
         return false;
      }
      LiveDl dl = (LiveDl) other;
      if (!Intrinsics.areEqual(this.key, dl.key)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.state, dl.state)) {
         return false;
      }
      // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, matching
      // Double.hashCode.
      if (Double.compare(this.progress, dl.progress) != 0) {
         return false;
      }
      if (this.startTime != dl.startTime) {
         return false;
      }
      if (this.endTime != dl.endTime) {
         return false;
      }
      if (this.rate != dl.rate) {
         return false;
      }
      if (this.bytes != dl.bytes) {
         return false;
      }
      if (!Intrinsics.areEqual(this.extra, dl.extra)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.hints, dl.hints)) {
         return false;
      }
      return true;
   }

   // Bits 0x10 and 0x20 of the mask zero the end time and the rate.
   public LiveDl(String key, String state, double progress, long startTime, long endTime, long rate, long bytes, int mask) {
      // Mask 0x30 zeroes both, 0x10 only the end time; other bits are ignored. extra is set to ""
      // and hints to EmptyList.INSTANCE.
      this(key, state, progress, startTime, (mask & 0x10) != 0 ? 0L : endTime, (mask & 0x20) != 0 ? 0L : rate, bytes, "", EmptyList.INSTANCE);
   }

   public LiveDl(String key, String state, double progress, long startTime, long endTime, long rate, long bytes, String extra, List hints) {
      this.key = key;
      this.state = state;
      this.progress = progress;
      this.startTime = startTime;
      this.endTime = endTime;
      this.rate = rate;
      this.bytes = bytes;
      this.extra = extra;
      this.hints = hints;
   }
}
