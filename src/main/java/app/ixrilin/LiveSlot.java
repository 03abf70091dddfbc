package app.ixrilin;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import java.util.Objects;

public final class LiveSlot {
   public final String key;
   public final String hash;
   public final String name;
   public final String title;
   public final int year;
   public final List badges;
   public final String kind;
   public final String tracker;
   public final long size;
   public final boolean pic;
   public final String trailer;
   public final List tags;

   @Override
   public final String toString() {
      return "LiveSlot(k=" + this.key + ", hash=" + this.hash + ", name=" + this.name + ", title=" + this.title + ", year=" + this.year + ", badges=" + this.badges + ", kind=" + this.kind + ", tracker=" + this.tracker + ", size=" + this.size + ", pic=" + this.pic + ", trailer=" + this.trailer + ", tags=" + this.tags + ")";
   }

   @Override
   public final int hashCode() {
      // Hash order is key, hash, name, title, year, badges, kind, tracker, size, pic, trailer,
      // tags, each step times 31; key, badges and tags are dereferenced directly and must be
      // non-null.
      int var1 = (((this.key.hashCode() * 31 + Objects.hashCode(this.hash)) * 31 + Objects.hashCode(this.name)) * 31 + Objects.hashCode(this.title)) * 31;
      int var2 = (Integer.hashCode(this.year) + var1) * 31;
      int var3 = (((this.badges.hashCode() + var2) * 31 + Objects.hashCode(this.kind)) * 31 + Objects.hashCode(this.tracker)) * 31;
      int var4 = (Long.hashCode(this.size) + var3) * 31;
      int var5 = ((Boolean.hashCode(this.pic) + var4) * 31 + Objects.hashCode(this.trailer)) * 31;
      return this.tags.hashCode() + var5;
   }

   @Override
   public final boolean equals(Object var1) {
      if (this == var1) {
         return true;
      } else if (!(var1 instanceof LiveSlot)) {
         return false;
      } else {
         LiveSlot var2 = (LiveSlot)var1;
         // All twelve fields take part; a new field must go here, in hashCode and in toString
         // together, or equal slots may hash apart.
         if (Intrinsics.areEqual(this.key, var2.key) && Intrinsics.areEqual(this.hash, var2.hash) && Intrinsics.areEqual(this.name, var2.name) && Intrinsics.areEqual(this.title, var2.title) && this.year == var2.year && Intrinsics.areEqual(this.badges, var2.badges) && Intrinsics.areEqual(this.kind, var2.kind) && Intrinsics.areEqual(this.tracker, var2.tracker) && this.size == var2.size && this.pic == var2.pic && Intrinsics.areEqual(this.trailer, var2.trailer) && Intrinsics.areEqual(this.tags, var2.tags)) {
            return true;
         } else {
            return false;
         }
      }
   }

   public LiveSlot(String k, String hash, String name, String title, int year, List badges, String kind, String tracker, long size, boolean pic, String trailer, List tags) {
      this.key = k;
      this.hash = hash;
      this.name = name;
      this.title = title;
      this.year = year;
      this.badges = badges;
      this.kind = kind;
      this.tracker = tracker;
      this.size = size;
      this.pic = pic;
      this.trailer = trailer;
      this.tags = tags;
   }
}
