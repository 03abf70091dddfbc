package d;

import java.util.concurrent.Executors;

public final class a_2 extends r1.b {
   public static volatile a_2 c;
   public final Object b;

   public a_2(int v) {
      super();
      switch (v) {
         case 1:
            this.b = new Object();
            Executors.newFixedThreadPool(4, new b());
            return;
         default:
            // Any value other than 1 wraps a fresh a_2(1) in b.
            this.b = new a_2(1);
            return;
      }
   }
}
