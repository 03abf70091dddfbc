package app.ixrilin;

import androidx.datastore.preferences.protobuf.d_2;

import java.util.List;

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
      int var1 = d_2.a(d_2.a(d_2.a(this.key.hashCode() * 31, this.hash, 31), this.name, 31), this.title, 31);
      int var2 = (Integer.hashCode(this.year) + var1) * 31;
      int var3 = d_2.a(d_2.a((this.badges.hashCode() + var2) * 31, this.kind, 31), this.tracker, 31);
      int var4 = (Long.hashCode(this.size) + var3) * 31;
      int var5 = d_2.a((Boolean.hashCode(this.pic) + var4) * 31, this.trailer, 31);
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
         if (i4.i_2.a(this.key, var2.key) && i4.i_2.a(this.hash, var2.hash) && i4.i_2.a(this.name, var2.name) && i4.i_2.a(this.title, var2.title) && this.year == var2.year && i4.i_2.a(this.badges, var2.badges) && i4.i_2.a(this.kind, var2.kind) && i4.i_2.a(this.tracker, var2.tracker) && this.size == var2.size && this.pic == var2.pic && i4.i_2.a(this.trailer, var2.trailer) && i4.i_2.a(this.tags, var2.tags)) {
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
