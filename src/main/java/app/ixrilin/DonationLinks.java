/*
 * Decides whether a URL is a payment or donation link. It checks, in order, for a crypto or
 * payment URI scheme, a known payment host or one of its subdomains, a first host label that is a
 * donate word, and a GitHub Sponsors path. Only http and https URLs go past the scheme check.
 */
package app.ixrilin;

import java.util.Locale;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;

public abstract class DonationLinks {
   public static final Set paymentHosts = SetsKt.setOf(new String[]{"stripe.com", "stripe.network", "paypal.com", "paypal.me", "paypalobjects.com", "ko-fi.com", "buymeacoffee.com", "patreon.com", "liberapay.com", "opencollective.com", "donorbox.org", "gofundme.com", "paddle.com", "lemonsqueezy.com", "gumroad.com", "revolut.me", "zrzutka.pl", "patronite.pl", "buycoffee.to", "suppi.pl", "tipeee.com"});
   public static final Set donateWords = SetsKt.setOf(new String[]{"checkout", "donate", "donation", "donations", "pay", "payment", "payments", "billing"});
   public static final Set cryptoSchemes = SetsKt.setOf(new String[]{"upi", "bitcoin", "lightning", "ethereum", "litecoin", "monero", "dogecoin"});
   /**
    * Group 1 is the host, with any user info skipped and no port; group 2 is the path, up to the
    * first ? or #.
    */
   public static final Regex urlPattern = new Regex("^https?://(?:[^/?#@]*@)?([^/?#:]+)([^?#]*)");

   public static boolean isPaymentUrl(String url) {
      String trimmed = StringsKt.trim(url).toString();
      // Text with no colon has an empty scheme; "bitcoin:abc" gives "bitcoin" and returns true.
      String scheme = StringsKt.substringBefore(trimmed, ':', "");
      Locale locale = Locale.ROOT;
      String lowerScheme = scheme.toLowerCase(locale);
      Intrinsics.checkNotNullExpressionValue(lowerScheme, "toLowerCase(...)");
      if (!cryptoSchemes.contains(lowerScheme)) {
         MatchResult match = urlPattern.find(trimmed, 0);
         if (match != null) {
            String lowerHost = match.getGroupValues().get(1).toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(lowerHost, "toLowerCase(...)");
            // Trailing and leading dots are removed, so "paypal.com." matches "paypal.com".
            String host = StringsKt.trim(lowerHost, '.');
            if (!paymentHosts.isEmpty()) {
               for (String knownHost : (Set<String>) paymentHosts) {
                  if (Intrinsics.areEqual(host, knownHost) || StringsKt.endsWith(host, "." + knownHost, false)) {
                     return true;
                  }
               }
            }

            // Subdomains such as donate.example.org or pay.example.org.
            if (StringsKt.contains(host, '.', false) && donateWords.contains(StringsKt.substringBefore(host, '.', host))) {
               return true;
            }

            // The path check is case-sensitive: "/sponsors" and "/sponsors/x" match, while
            // "/Sponsors" and "/sponsorship" do not.
            String path = match.getGroupValues().get(2);
            if ((Intrinsics.areEqual(host, "github.com") || Intrinsics.areEqual(host, "www.github.com")) && (Intrinsics.areEqual(path, "/sponsors") || StringsKt.startsWith(path, "/sponsors/", false))) {
               return true;
            }
         }

         // Other schemes, such as mailto, and http URLs that pass no test are not payment links.
         return false;
      }

      return true;
   }
}
