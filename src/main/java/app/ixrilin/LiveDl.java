package app.ixrilin;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import java.util.Objects;
import kotlin.collections.EmptyList;

public final class LiveDl {
   public final String key;
   public final String source;
   public final double progress;
   public final long startTime;
   public final long endTime;
   public final long rank;
   public final long bytes;
   public final String extra;
   public final List hints;

   // Copy with a new source and start time; end time and rank are reset, bit 4 of the mask keeps the progress.
   public static LiveDl copy$default(LiveDl var0, String source, double progress, long startTime, int mask) {
      String key = var0.key;
      // Only bit 4 is read here: mask 4 keeps var0.progress, mask 0 takes the new progress. key,
      // bytes, extra and the same hints list come from var0.
      double newProgress = (mask & 4) != 0 ? var0.progress : progress;
      long bytes = var0.bytes;
      String extra = var0.extra;
      List hints = var0.hints;
      return new LiveDl(key, source, newProgress, startTime, 0L, 0L, bytes, extra, hints);
   }

   @Override
   public final String toString() {
      return "LiveDl(k=" + this.key + ", s=" + this.source + ", p=" + this.progress + ", at=" + this.startTime + ", end=" + this.endTime + ", r=" + this.rank + ", b=" + this.bytes + ", e=" + this.extra + ", h=" + this.hints + ")";
   }

   @Override
   public final int hashCode() {
      // key and hints are dereferenced directly, so both must be non-null.
      int var1 = (this.key.hashCode() * 31 + Objects.hashCode(this.source)) * 31;
      int var2 = (Double.hashCode(this.progress) + var1) * 31;
      int var3 = (Long.hashCode(this.startTime) + var2) * 31;
      int var4 = (Long.hashCode(this.endTime) + var3) * 31;
      int var5 = (Long.hashCode(this.rank) + var4) * 31;
      int var6 = ((Long.hashCode(this.bytes) + var5) * 31 + Objects.hashCode(this.extra)) * 31;
      return this.hints.hashCode() + var6;
   }

   @Override
   public final boolean equals(Object var1) {
      if (this == var1) {
         return true;
      }
      if (!(var1 instanceof LiveDl)) {
         return false;
      }
      LiveDl var2 = (LiveDl)var1;
      if (!Intrinsics.areEqual(this.key, var2.key)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.source, var2.source)) {
         return false;
      }
      // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, matching
      // Double.hashCode.
      if (Double.compare(this.progress, var2.progress) != 0) {
         return false;
      }
      if (this.startTime != var2.startTime) {
         return false;
      }
      if (this.endTime != var2.endTime) {
         return false;
      }
      if (this.rank != var2.rank) {
         return false;
      }
      if (this.bytes != var2.bytes) {
         return false;
      }
      if (!Intrinsics.areEqual(this.extra, var2.extra)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.hints, var2.hints)) {
         return false;
      }
      return true;
   }

   // Bits 0x10 and 0x20 of the mask zero the end time and the rank.
   public LiveDl(String var1, String var2, double var3, long var5, long var7, long var9, long var11, int var13) {
      // Mask 0x30 zeroes both, 0x10 only the end time; other bits are ignored. extra is set to ""
      // and hints to EmptyList.INSTANCE.
      this(var1, var2, var3, var5, (var13 & 0x10) != 0 ? 0L : var7, (var13 & 0x20) != 0 ? 0L : var9, var11, "", EmptyList.INSTANCE);
   }

   public LiveDl(String k, String s, double p, long at, long end, long r, long b, String e, List h) {
      this.key = k;
      this.source = s;
      this.progress = p;
      this.startTime = at;
      this.endTime = end;
      this.rank = r;
      this.bytes = b;
      this.extra = e;
      this.hints = h;
   }
}
