/*
 * A Function0 whose kind chooses what invoke computes. Kind 0 reads the classpath resource page.js
 * as UTF-8 text, and any other kind builds the EC parameter spec for the named curve secp256r1.
 * ColorUtil.pageScript wraps kind 0 in a lazy, so the script is read once. Checked exceptions
 * leave invoke unchecked through sneakyThrow.
 */
package app.ixrilin;

import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

import kotlin.jvm.internal.Intrinsics;
import kotlin.io.ByteStreamsKt;
import kotlin.text.Charsets;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;

public final class LazyValue implements Function0 {
   public final int kind;

   public LazyValue(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object invoke() {
      try {
         switch (this.kind) {
            case 0:
               // The class loader can be null for bootstrap-loaded classes, so the system loader
               // is used instead.
               ClassLoader classLoader = ColorUtil.class.getClassLoader();
               if (classLoader == null) {
                  classLoader = ClassLoader.getSystemClassLoader();
               }

               InputStream stream = classLoader.getResourceAsStream("com/telsavex/rtorrent16/core/page.js");
               // A missing resource fails here at once rather than on the read.
               Intrinsics.checkNotNull(stream);

               String script;
               try {
                  script = new String(ByteStreamsKt.readBytes(stream), Charsets.UTF_8);
               } catch (Throwable error) {
                  try {
                     throw error;
                  } finally {
                     // closeFinally closes the stream and keeps the read error primary; a close
                     // failure is added to it as suppressed.
                     CloseableKt.closeFinally(stream, error);
                  }
               }

               // On success the stream is closed normally before the text is returned.
               stream.close();
               return script;
            default:
               AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
               // Naming the curve lets the provider fill in the full parameters, which are then
               // read back as an ECParameterSpec.
               parameters.init(new ECGenParameterSpec("secp256r1"));
               return (ECParameterSpec) parameters.getParameterSpec(ECParameterSpec.class);
         }
      } catch (Throwable undeclared) {
         throw sneakyThrow(undeclared);
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
