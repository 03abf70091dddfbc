/*
 * Pairs a float position with an int colour, compared and hashed over both.
 */
package app.ixrilin;

public final class Stop {
   public final float at;
   public final int colour;

   public Stop(float at, int colour) {
      this.at = at;
      this.colour = colour;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof Stop) {
            Stop stop = (Stop) other;
            // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f. This
            // keeps equals consistent with Float.hashCode, which == would not.
            if (Float.compare(this.at, stop.at) == 0 && this.colour == stop.colour) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public final int hashCode() {
      // The hash is Float.hashCode(at)*31 + colour, built from the float's bit pattern. So
      // positions 0.0f and -0.0f with the same colour hash differently.
      return Integer.hashCode(this.colour) + Float.hashCode(this.at) * 31;
   }

   @Override
   public final String toString() {
      return "Stop(at=" + this.at + ", colour=" + this.colour + ")";
   }
}
