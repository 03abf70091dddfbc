/*
 * Builds the add URL for a list of magnets and turns CSS colour text into opaque ARGB ints.
 * isLight uses relative luminance to decide whether a colour counts as light. pageScript is loaded
 * lazily through LazyValue kind 0, so the resource is read on first use and cached.
 */
package app.ixrilin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.telsavex.rtorrent16.ValueMapper;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.ranges.RangesKt;

public abstract class ColorUtil {
   public static final Lazy pageScript;

   static {
      pageScript = LazyKt.lazy(new LazyValue(0));
   }

   public static String buildAddUrl(String base, List magnets) {
      Intrinsics.checkNotNullParameter(base, "base");
      Intrinsics.checkNotNullParameter(magnets, "magnets");
      // With no magnets the result is base + "add" with no "?"; otherwise each item goes through
      // ValueMapper(11) and the results are joined with "&".
      return base + "add" + CollectionsKt.joinToString(magnets, "&", magnets.isEmpty() ? "" : "?", "", -1, "...", new ValueMapper(11));
   }

   public static Integer parseColor(String css) {
      // Trimming and lower-casing let "#FFF" and " RGB(1,2,3) " match.
      String lower = StringsKt.trim(css).toString().toLowerCase(Locale.ROOT);
      Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");
      // Only 3- or 6-digit hex matches; 4- and 8-digit forms fall through and end as null.
      Regex hexPattern = new Regex("^#([0-9a-f]{3}|[0-9a-f]{6})$");
      MatchResult hexMatch = hexPattern.find(lower, 0);
      if (hexMatch != null) {
         String hex = hexMatch.getGroupValues().get(1);
         if (hex.length() == 3) {
            // Expand the short form: each digit is doubled.
            ArrayList doubled = new ArrayList<>(hex.length());
            for (int i = 0; i < hex.length(); i++) {
               char digit = hex.charAt(i);
               // "abc" expands to "aabbcc".
               doubled.add("" + digit + digit);
            }
            hex = CollectionsKt.joinToString(doubled, "", "", "", -1, "...", null);
         }

         CharsKt.checkRadix(16);
         // The OR sets alpha to 0xff, so "#abc" gives 0xFFAABBCC, which is negative as an int.
         return (int) (Long.parseLong(hex, 16) | 0xff000000L);
      }

      // Channels must be plain non-negative integers; percentages or negative signs do not match.
      Regex rgbPattern = new Regex("^rgba?\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*(?:,\\s*([0-9.]+)\\s*)?\\)$");
      MatchResult rgbMatch = rgbPattern.find(lower, 0);
      if (rgbMatch != null) {
         // Group 0 is the whole match, so dropping it leaves the three channel groups.
         Iterable channels = CollectionsKt.take(CollectionsKt.drop(rgbMatch.getGroupValues(), 1), 3);
         ArrayList values = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(channels, 10));
         for (String channel : (Iterable<String>) channels) {
            // Out-of-range channels are clamped, so 300 becomes 255.
            values.add(Integer.valueOf(RangesKt.coerceIn(Integer.parseInt(channel), 0, 255)));
         }

         int red = ((Number) values.get(0)).intValue();
         int green = ((Number) values.get(1)).intValue();
         int blue = ((Number) values.get(2)).intValue();
         String alphaGroup = rgbMatch.getGroupValues().get(4);
         // A missing alpha group is an empty string and counts as 1.
         String alphaText = alphaGroup.length() == 0 ? "1" : alphaGroup;
         Double alpha;
         try {
            // Text such as "1.2" matches the regex and parses, but "1.2.3" does not parse and
            // leaves alpha null, so the colour is rejected.
            if (StringsKt.toDoubleOrNull(alphaText) != null) {
               alpha = Double.parseDouble(alphaText);
            } else {
               alpha = null;
            }
         } catch (NumberFormatException e) {
            alpha = null;
         }

         // Only fully opaque colours are accepted.
         if (alpha != null && !(alpha < 1.0)) {
            // Alpha of 1 or more passes and is then dropped, so "rgba(255,0,0,0.5)" gives null but
            // "rgb(255,0,0)" gives 0xFFFF0000.
            return 0xff000000 | red << 16 | green << 8 | blue;
         }
      }

      return null;
   }

   public static boolean isLight(int color) {
      // The alpha bits are ignored.
      double luminance = 0.2126D * linearize(color >> 16 & 255) + 0.7152D * linearize(color >> 8 & 255) + 0.0722D * linearize(color & 255);
      // 0.179 is where the contrast against black, (L+0.05)/0.05, equals the contrast against
      // white, 1.05/(L+0.05). Mid grey 0x808080 gives about 0.216, so it counts as light.
      return luminance > 0.179D;
   }

   public static final double linearize(int channel) {
      // Converts an sRGB channel to linear light: 0 gives 0.0 and 255 gives 1.0; values at or
      // below 0.03928 use the linear segment.
      double value = (double) channel / 255.0D;
      if (value <= 0.03928D) {
         value /= 12.92D;
      } else {
         value = Math.pow((0.055D + value) / 1.055D, 2.4D);
      }

      return value;
   }
}
