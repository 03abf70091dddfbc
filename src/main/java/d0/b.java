package d0;

import android.os.Parcel;
import android.util.SparseIntArray;

import androidx.datastore.preferences.protobuf.d_2;

import f.e_2;

/**
 * Each entry in the parcel is a size int, then a key int, then the data. The size counts from the
 * entry's start, header included.
 */
public final class b extends a_2 {
   public final Parcel e;
   public final SparseIntArray d = new SparseIntArray();
   public int i = -1;
   public int k = -1;
   public int j;
   public final int f;
   public final int g;
   public final String h;

   public b(Parcel parcel) {
      this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new e_2(0), new e_2(0), new e_2(0));
   }

   public b(Parcel parcel, int start, int end, String prefix, e_2 first, e_2 second, e_2 third) {
      super(first, second, third);
      this.e = parcel;
      this.f = start;
      this.g = end;
      this.j = start;
      this.h = prefix;
   }

   @Override
   public final b a() {
      Parcel parcel = this.e;
      int position = parcel.dataPosition();
      int end;
      // With no entry read yet the child may reach the parent's end. Otherwise it stops where the
      // current entry ends.
      if (this.j == this.f) {
         end = this.g;
      } else {
         end = this.j;
      }

      // Each nested reader indents its prefix by two more spaces.
      String prefix = d_2.f(new StringBuilder(), this.h, "  ");
      return new b(parcel, position, end, prefix, this.a, this.b, this.c);
   }

   @Override
   public final boolean e(int key) {
      // walk the size-prefixed entries until the wanted key is reached or passed
      while(true) {
         int position = this.j;
         if (position >= this.g) {
            break;
         }

         int current = this.k;
         if (current == key) {
            return true;
         }

         String currentText = String.valueOf(current);
         String keyText = String.valueOf(key);
         // Keys are compared as decimal text, so 10 sorts before 9. The search stops once the
         // current key's text sorts after the wanted one.
         if (currentText.compareTo(keyText) > 0) {
            return false;
         }

         this.e.setDataPosition(position);
         int size = this.e.readInt();
         this.k = this.e.readInt();
         // j moves to the start of the next entry.
         this.j += size;
      }

      return this.k == key;
   }

   @Override
   public final void h(int key) {
      int previous = this.i;
      SparseIntArray offsets = this.d;
      Parcel parcel = this.e;
      if (previous >= 0) {
         // go back and fill in the size of the previous entry
         int start = offsets.get(previous);
         int position = parcel.dataPosition();
         parcel.setDataPosition(start);
         // Back-patches the previous entry's size. For example, an entry started at 100 with the
         // position now at 140 gets size 40.
         parcel.writeInt(position - start);
         parcel.setDataPosition(position);
      }

      this.i = key;
      offsets.put(key, parcel.dataPosition());
      // A size of 0 is a placeholder until the next h call patches it.
      parcel.writeInt(0);
      parcel.writeInt(key);
   }
}
