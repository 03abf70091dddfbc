/*
 * Describes one slot entry as a value: a key and hash, a name and title, a year, badge and tag
 * lists, a kind, a tracker, a size, a picture flag and a trailer. equals, hashCode and toString
 * each cover all twelve fields, so changing any field gives a different value. Both lists are kept
 * by reference.
 */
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
      // key prints under the shortened label k. Every other field prints under its own name.
      return "LiveSlot(k=" + this.key + ", hash=" + this.hash + ", name=" + this.name + ", title=" + this.title + ", year=" + this.year + ", badges=" + this.badges + ", kind=" + this.kind + ", tracker=" + this.tracker + ", size=" + this.size + ", pic=" + this.pic + ", trailer=" + this.trailer + ", tags=" + this.tags + ")";
   }

   @Override
   public final int hashCode() {
      // key is dereferenced and must be non-null, while hash, name and title go through
      // Objects.hashCode and may be null. The running value is multiplied by 31 before each next
      // field is added, so the order of the fields matters.
      int result = (((this.key.hashCode() * 31 + Objects.hashCode(this.hash)) * 31 + Objects.hashCode(this.name)) * 31 + Objects.hashCode(this.title)) * 31;
      result = (Integer.hashCode(this.year) + result) * 31;
      // badges is dereferenced and must be non-null; kind and tracker may be null.
      result = (((this.badges.hashCode() + result) * 31 + Objects.hashCode(this.kind)) * 31 + Objects.hashCode(this.tracker)) * 31;
      result = (Long.hashCode(this.size) + result) * 31;
      // A pic of true adds 1231 and false adds 1237. trailer may be null, but tags, added on the
      // next line, must be non-null.
      result = ((Boolean.hashCode(this.pic) + result) * 31 + Objects.hashCode(this.trailer)) * 31;
      return this.tags.hashCode() + result;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof LiveSlot)) {
         return false;
      } else {
         LiveSlot slot = (LiveSlot) other;
         // year, size and pic compare with ==, and every other field uses the null-safe
         // Intrinsics.areEqual. The chain stops at the first mismatch, and the two lists compare
         // element by element in order.
         if (Intrinsics.areEqual(this.key, slot.key) && Intrinsics.areEqual(this.hash, slot.hash) && Intrinsics.areEqual(this.name, slot.name) && Intrinsics.areEqual(this.title, slot.title) && this.year == slot.year && Intrinsics.areEqual(this.badges, slot.badges) && Intrinsics.areEqual(this.kind, slot.kind) && Intrinsics.areEqual(this.tracker, slot.tracker) && this.size == slot.size && this.pic == slot.pic && Intrinsics.areEqual(this.trailer, slot.trailer) && Intrinsics.areEqual(this.tags, slot.tags)) {
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * No field is checked or copied; the badges and tags lists are stored as passed in.
    */
   public LiveSlot(String key, String hash, String name, String title, int year, List badges, String kind, String tracker, long size, boolean pic, String trailer, List tags) {
      this.key = key;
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
