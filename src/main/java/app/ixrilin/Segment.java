/*
 * Pairs an int length with an int colour, giving value equality.
 */
package app.ixrilin;

public final class Segment {
   public final int length;
   public final int colour;

   public Segment(int length, int colour) {
      this.length = length;
      this.colour = colour;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Segment)) {
         return false;
      } else {
         Segment segment = (Segment) other;
         if (this.length != segment.length) {
            return false;
         } else if (this.colour != segment.colour) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public int hashCode() {
      // Integer.hashCode returns the value itself, so length 2 and colour 5 hash to 2·31 + 5 = 67.
      return Integer.hashCode(this.colour) + Integer.hashCode(this.length) * 31;
   }

   @Override
   public String toString() {
      return "Segment(length=" + this.length + ", colour=" + this.colour + ")";
   }
}
