/*
 * Checks and rewrites pairing input into canonical forms, and returns null for anything it
 * rejects. normalizeUrl turns typed text into an https base URL with a lower-case host, an
 * explicit non-443 port and a slash-wrapped path, and normalizeAddress just passes through to it.
 * normalizeKey and normalizeCode check a 43-character token and a 10-character code. originOf and
 * sha256Base64 are helpers that let URI and MessageDigest failures escape unchecked through
 * sneakyThrow.
 */
package app.ixrilin;

import java.net.URI;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;

public abstract class AddressUtil {
   /**
    * 43 URL-safe base64 characters is the unpadded length of a 32-byte SHA-256 digest, which is
    * what sha256Base64 produces.
    */
   public static final Regex tokenPattern = new Regex("^[A-Za-z0-9_-]{43}$");

   public static String normalizeUrl(String typed) {
      Intrinsics.checkNotNullParameter(typed, "typed");
      String trimmed = StringsKt.trim(typed).toString();
      if (trimmed.length() != 0) {
         // The input is already trimmed, so any whitespace found here is inside the text and makes
         // it invalid.
         for (int i = 0; i < trimmed.length(); i++) {
            if (CharsKt.isWhitespace(trimmed.charAt(i))) {
               return null;
            }
         }

         if (StringsKt.startsWith(trimmed, "http://", true)) {
            return null;
         }

         String withScheme = !StringsKt.startsWith(trimmed, "https://", true) ? "https://".concat(trimmed) : trimmed;
         URI uri;
         try {
            uri = new URI(withScheme);
         } catch (Exception e) {
            return null;
         }

         String host = uri.getHost();
         // getHost is null when the authority does not parse as a server host; credentials, query
         // strings and fragments are not allowed in the base URL.
         if (host == null || uri.getUserInfo() != null || uri.getQuery() != null || uri.getFragment() != null) {
            return null;
         }

         int port;
         if (uri.getPort() > 0) {
            port = uri.getPort();
         } else if (StringsKt.startsWith(StringsKt.trim(typed).toString(), "https://", true)) {
            port = 443;
         } else {
            port = 6018;
         }

         String rawPath = uri.getRawPath();
         // Leading and trailing slashes are stripped and then added back, so "/ui//" becomes
         // "/ui/" and an empty path becomes "/".
         String trimmedPath = StringsKt.trim(rawPath == null ? "" : rawPath, '/');
         String path = trimmedPath.length() == 0 ? "/" : "/" + trimmedPath + "/";
         // IPv6 literals need brackets in the rebuilt address.
         String lowerHost = (StringsKt.contains(host, ':', false) && !StringsKt.startsWith(host, "[", false)
                 ? "[" + host + "]" : host).toLowerCase(Locale.ROOT);
         Intrinsics.checkNotNullExpressionValue(lowerHost, "toLowerCase(...)");
         return "https://" + lowerHost + (port != 443 ? ":" + port : "") + path;
      }

      return null;
   }

   /** The pairing code of a QR text: the alphabet of normalizeCode, 10 characters, as given. */
   public static final Regex CODE_PATTERN = new Regex("^[0-9A-HJKMNP-TV-Z]{10}$");

   /** A QR text's address: the NAS base URL, as normalizeUrl makes it. */
   public static String normalizeAddress(String address) {
      return normalizeUrl(address);
   }

   /** A QR text's certificate pin, trimmed, if it has the sha256Base64 form (tokenPattern); else null. */
   public static String normalizeKey(String key) {
      // Only surrounding whitespace is removed; case is kept because base64 is case-sensitive.
      String trimmed = StringsKt.trim(key).toString();
      return tokenPattern.matches(trimmed) ? trimmed : null;
   }

   public static String normalizeCode(String typed) {
      Intrinsics.checkNotNullParameter(typed, "typed");
      String upper = typed.toUpperCase(Locale.ROOT);
      Intrinsics.checkNotNullExpressionValue(upper, "toUpperCase(...)");
      StringBuilder builder = new StringBuilder();

      for (int i = 0; i < upper.length(); i++) {
         char current = upper.charAt(i);
         if (!CharsKt.isWhitespace(current) && current != '-' && current != '_' && current != '.') {
            builder.append(current);
         }
      }

      String cleaned = builder.toString();
      ArrayList characters = new ArrayList<>(cleaned.length());

      // Map look-alike letters onto the digits they are confused with.
      for (int i = 0; i < cleaned.length(); i++) {
         char current = cleaned.charAt(i);
         if (current != 'I' && current != 'L') {
            if (current == 'O') {
               current = '0';
            }
         } else {
            current = '1';
         }

         characters.add(Character.valueOf(current));
      }

      String code = CollectionsKt.joinToString(characters, "", "", "", -1, "...", null);
      // Length is checked after cleaning, so separators and spaces do not count toward the 10.
      if (code.length() == 10) {
         for (int i = 0; i < code.length(); i++) {
            // The alphabet leaves out I, L, O and U; the first three were already mapped to
            // digits, so in practice U and punctuation cause rejection.
            if (!StringsKt.contains("0123456789ABCDEFGHJKMNPQRSTVWXYZ", code.charAt(i), false)) {
               return null;
            }
         }

         return code;
      } else {
         return null;
      }
   }

   public static String originOf(String address) {
      try {
         Intrinsics.checkNotNullParameter(address, "address");
         URI uri = new URI(address);
         return uri.getScheme() + "://" + uri.getRawAuthority();
      } catch (Throwable undeclared) {
         throw sneakyThrow(undeclared);
      }
   }

   public static String sha256Base64(byte[] bytes) {
      try {
         // The digest is always 32 bytes, so the result is 43 characters and matches tokenPattern.
         String encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(bytes));
         Intrinsics.checkNotNullExpressionValue(encoded, "encodeToString(...)");
         return encoded;
      } catch (Throwable undeclared) {
         throw sneakyThrow(undeclared);
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is erased, so the original throwable propagates unchanged; the RuntimeException
      // return type lets callers write "throw sneakyThrow(...)" to satisfy flow analysis.
      throw (T) thrown;
   }
}
