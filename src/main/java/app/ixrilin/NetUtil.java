/*
 * Static helpers for peer discovery and connection probing. They encode and decode unpadded
 * base64url, parse IPv4 and IPv6 literals into byte arrays, and decide whether hosts and URLs are
 * routable or private. They also verify and parse signed JSON address announcements, turn
 * announced hosts into deduplicated connection candidates, and map a failed connection's exception
 * chain onto a ProbeResult. parseSignedAnnouncement checks the signature over the raw text before
 * parseAnnouncement reads it. addCandidate relies on isRoutableHost, which in turn relies on
 * parseIpAddress and parseIpBytes.
 */
package app.ixrilin;

import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;
import kotlin.text.Charsets;
import kotlin.collections.CollectionsKt;
import json.JsonParser;
import kotlin.text.StringsKt;
import kotlin.collections.EmptyList;
import kotlin.sequences.SequencesKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.ranges.RangesKt;

public abstract class NetUtil {
    /**
     * Validators applied by parseAnnouncement to the pin and the lowercased name; both are built
     * once in the static initializer.
     */
    public static final Regex PIN_CHECKER;
    public static final Regex HOST_CHECKER;

    /**
     * Uses the URL-safe alphabet with padding omitted, so the output can be fed straight back into
     * base64UrlDecode.
     */
    public static String base64UrlEncode(byte[] bytes) {
        String encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        Intrinsics.checkNotNullExpressionValue(encoded, "encodeToString(...)");
        return encoded;
    }

    /**
     * Returns null instead of throwing when the text is not valid base64url.
     */
    public static byte[] base64UrlDecode(String text) {
        try {
            // Surrounding whitespace and trailing '=' padding are removed first, so padded and
            // unpadded inputs decode to the same bytes.
            return Base64.getUrlDecoder().decode(StringsKt.trimEnd(StringsKt.trim(text).toString(), '='));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reduces a failed probe to one ProbeResult by scanning the exception and its chained
     * throwables. Each check runs over the whole list in priority order, so a certificate
     * rejection anywhere in the chain wins over an unknown host found earlier in it.
     */
    public static ProbeResult classifyError(Exception e) {
        List causes = SequencesKt.toList(SequencesKt.generateSequence(e, new com.telsavex.rtorrent16.ValueMapper(14)));

        // Check for OtherCertificateException first
        for (Object cause : causes) {
            // PinnedTrustManager throws OtherCertificateException when a server's leaf is neither
            // pinned nor accepted by the fallback trust manager, so such handshakes end up as
            // OTHER_CERT.
            if (cause instanceof OtherCertificateException) return ProbeResult.OTHER_CERT;
        }

        for (Object cause : causes) {
            if (cause instanceof UnknownHostException) return ProbeResult.NOT_FOUND;
        }

        for (Object cause : causes) {
            if (cause instanceof NoRouteToHostException) return ProbeResult.NO_ROUTE;
        }

        for (Object cause : causes) {
            if (cause instanceof SocketTimeoutException) return ProbeResult.NO_ANSWER;
        }

        for (Object cause : causes) {
            // PortUnreachableException is a SocketException subtype but is skipped here, so only
            // its message-free classification via the final default applies to it.
            if (!(cause instanceof SocketException) || (cause instanceof PortUnreachableException)) continue;

            // Socket exceptions carry the OS error only in their text, so the message is
            // upper-cased with Locale.ROOT and searched for errno names and phrases. A null
            // message becomes "" and matches nothing.
            String msgUpper = ((Throwable) cause).getMessage();
            if (msgUpper == null) {
                msgUpper = "";
            }
            msgUpper = msgUpper.toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(msgUpper, "toUpperCase(...)");

            // Refused and reset are tested before timeouts, so "Connection reset by peer" gives
            // REFUSED. A message matching none of the three groups moves on to the next throwable
            // in the chain.
            if (StringsKt.contains(msgUpper, "ECONNREFUSED", false) ||
                    StringsKt.contains(msgUpper, "REFUSED", false)      ||
                    StringsKt.contains(msgUpper, "ECONNRESET", false)    ||
                    StringsKt.contains(msgUpper, "RESET", false)) {
                return ProbeResult.REFUSED;
            }
            if (StringsKt.contains(msgUpper, "ETIMEDOUT", false) ||
                    StringsKt.contains(msgUpper, "TIMED OUT", false)) {
                return ProbeResult.NO_ANSWER;
            }
            if (StringsKt.contains(msgUpper, "UNREACH", false)    ||
                    StringsKt.contains(msgUpper, "NO ROUTE", false)   ||
                    StringsKt.contains(msgUpper, "EADDRNOTAVAIL", false) ||
                    StringsKt.contains(msgUpper, "EINVAL", false)    ||
                    StringsKt.contains(msgUpper, "ENETDOWN", false)  ||
                    StringsKt.contains(msgUpper, "EHOSTDOWN", false)) {
                return ProbeResult.NO_ROUTE;
            }
        }

        // The fallback when nothing in the chain is recognised.
        return ProbeResult.REFUSED;
    }

    public static String extractHost(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        try {
            String host = new URI(url).getHost();
            if (host != null) {
                String stripped = StringsKt.trim(host, '[', ']');
                if (stripped != null) {
                    String lower = stripped.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");
                    return lower;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns 4 bytes for an IPv4 literal, 16 for IPv6, or null when the text is neither. A zone
     * suffix after '%' is dropped first, so "fe80::1%eth0" parses like "fe80::1". The presence of
     * ':' alone chooses IPv6.
     */
    public static int[] parseIpAddress(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        String withoutScope = StringsKt.substringBefore(text, '%', text);
        boolean isIpv6 = StringsKt.contains(withoutScope, ':', false);

        if (!isIpv6) {
            List octetStrings = StringsKt.split(withoutScope, new char[]{}, false, 0);
            // The split must yield exactly four pieces, one per octet.
            if (octetStrings.size() != 4) return null;

            int[] octets = new int[4];
            Iterator iterator = octetStrings.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                String octetStr = (String) iterator.next();
                // Each octet is one to three characters, and all must be decimal digits (':' is
                // the character right after '9'). Leading zeros are accepted, so "010" reads as
                // 10.
                if ((1 > octetStr.length() || octetStr.length() >= 4)) return null;
                for (int i = 0; i < octetStr.length(); i++) {
                    char ch = octetStr.charAt(i);
                    if ('0' > ch || ch >= ':') return null;
                }
                Integer octetValue = Integer.parseInt(octetStr);
                // Values above 255 reject the whole address. For example, "256" fails here.
                if (octetValue > 255) octetValue = null;
                if (octetValue == null) return null;
                octets[index] = octetValue;
                index++;
            }
            return octets;
        }

        // Splitting on "::" leaves at most two halves, and a third piece means "::" appeared
        // twice, which the format forbids.
        List halves = StringsKt.split(withoutScope, new String[]{"::"}, false, 0);

        if (halves.size() > 2) return null;

        List headBytes = parseIpBytes((String) halves.get(0));
        if (headBytes == null) return null;

        if (halves.size() == 1) {
            // Without "::", the explicit groups must already supply all 16 bytes.
            return headBytes.size() == 16 ? CollectionsKt.toIntArray(headBytes) : null;
        }

        List tailBytes = parseIpBytes((String) halves.get(1));
        if (tailBytes == null) return null;

        int totalExplicit = headBytes.size() + tailBytes.size();
        // "::" must stand for at least one zero group, so at most 14 explicit bytes may surround
        // it.
        if (totalExplicit > 14) return null;

        // Pads the gap with zeros. For example, "fe80::1" gives head [0xfe,0x80] and tail [0,1],
        // so 12 zeros fill the middle. "::" gives two empty halves and 16 zeros.
        int zeroCount = 16;
        zeroCount -= headBytes.size();
        zeroCount -= tailBytes.size();
        ArrayList zeros = new ArrayList(zeroCount);
        for (int i = 0; i < zeroCount; i++) {
            zeros.add(0);
        }

        List combined = CollectionsKt.plus(headBytes, zeros);
        List full = CollectionsKt.plus(combined, tailBytes);
        return CollectionsKt.toIntArray(full);
    }

    /**
     * Converts one side of an IPv6 address into a byte list, two bytes per group, or returns null
     * when any group is malformed. An empty side yields an empty list, which is what "::1"
     * produces on its left.
     */
    public static final List parseIpBytes(String text) {
        List emptyList = EmptyList.INSTANCE;
        if (text.length() == 0) {
            return emptyList;
        }

        ArrayList octets = new ArrayList();
        List hextets = StringsKt.split(text, new char[]{}, false, 0);
        Iterator iterator = hextets.iterator();
        int index = 0;

        while (iterator.hasNext()) {
            String hextet = (String) iterator.next();

            if (index == hextets.size() - 1 && StringsKt.contains(hextet, '.', false)) {
                int[] embedded = parseIpAddress(hextet);
                if (embedded == null) return null;
                if (embedded.length != 4) {
                    embedded = null;
                }
                if (embedded == null) return null;
                List octetList;
                int len = embedded.length;
                switch (len) {
                    case 0:
                        octetList = emptyList;
                        break;
                    case 1:
                        octetList = CollectionsKt.listOf(embedded[0]);
                        break;
                    default:
                        ArrayList octetTarget = new ArrayList<>(embedded.length);
                        for (int v : embedded) {
                            octetTarget.add(v);
                        }
                        octetList = octetTarget;
                        break;
                }
                octets.addAll(octetList);
            } else {
                // A group has one to four hex digits. The value is split into its high and low
                // byte, so "fe80" becomes 0xfe and 0x80.
                if ((1 > hextet.length() || hextet.length() >= 5)) return null;
                Integer hextetValue = StringsKt.toIntOrNull(hextet, 16);
                if (hextetValue == null) return null;
                int value = hextetValue;
                octets.add(value >> 8);
                octets.add(value & 0xFF);
            }
            index++;
        }

        return octets;
    }

    /**
     * Classifies a host string as a private or link-local address. DNS names, which neither match
     * the IPv4 pattern nor contain ':', are never private.
     */
    public static boolean isPrivateAddress(String host) {
        Intrinsics.checkNotNullParameter(host, "host");
        String h = StringsKt.trim(host, '[', ']').toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(h, "toLowerCase(...)");

        // IPv4 private ranges
        Regex pattern = new Regex("");
        MatchResult ipv4Match = pattern.find(h, 0);

        if (ipv4Match != null) {
            // Group 0 is the whole match, so the octet captures start at index 1. Only the first
            // two octets decide the result.
            Iterable octetStrings = CollectionsKt.drop(ipv4Match.getGroupValues(), 1);
            ArrayList octets = new ArrayList(CollectionsKt.collectionSizeOrDefault(octetStrings, 10));
            Iterator iter = octetStrings.iterator();
            while (iter.hasNext()) {
                String s = (String) iter.next();
                octets.add(Integer.parseInt(s));
            }
            int firstOctet = ((Number) octets.get(0)).intValue();
            int secondOctet = ((Number) octets.get(1)).intValue();

            if (firstOctet == 10) return true;
            if (firstOctet == 172 && 16 <= secondOctet && secondOctet < 32) return true;
            if (firstOctet == 192 && secondOctet == 168) return true;
            if (firstOctet == 169 && secondOctet == 254) return true;
            return false;
        }

        // IPv6 private ranges
        if (StringsKt.contains(h, ':', false)) {
            boolean prefixMatch = StringsKt.startsWith(h, "", false);
            if (prefixMatch) return true;
            boolean prefixMatch2 = StringsKt.startsWith(h, "", false);
            if (prefixMatch2) return true;
            Pattern pattern2 = Pattern.compile("");
            Intrinsics.checkNotNullExpressionValue(pattern2, "compile(...)");
            boolean isPrivateIpv6 = pattern2.matcher(h).find();
            if (isPrivateIpv6) return true;
            return false;
        }

        return false;
    }

    /**
     * Parses an announcement JSON into an AddressList and returns null when it is malformed or
     * fails validation. Numeric fields are accepted only as Double, and a value of any other type
     * is treated as missing.
     */
    public static AddressList parseAnnouncement(String text) {
        Map json;
        try {
            json = JsonParser.parse(text);
        } catch (Exception e) {
            return null;
        }

        Object versionValue = json.get("");
        Double versionDouble;
        if (versionValue instanceof Double) {
            versionDouble = (Double) versionValue;
        } else {
            versionDouble = null;
        }
        // The version is truncated to int before comparing, and a missing or non-numeric version
        // rejects the document.
        if (!(versionDouble != null && (int) versionDouble.doubleValue() == 1)) return null;

        Object nameValue = json.get("name");
        String name;
        if (nameValue instanceof String) {
            name = (String) nameValue;
        } else {
            name = null;
        }
        if (name == null) return null;

        // The name is lowercased before HOST_CHECKER runs, so the pattern only ever sees lowercase
        // text.
        String lowerName = name.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerName, "toLowerCase(...)");

        Object portValue = json.get("port");
        Double portDouble;
        if (portValue instanceof Double) {
            portDouble = (Double) portValue;
        } else {
            portDouble = null;
        }
        if (portDouble == null) return null;

        // The port is truncated, so 8080.0 gives 8080. The 1..65535 range check comes later, after
        // all required fields are present.
        int port = (int) portDouble.doubleValue();
        Object pinValue = json.get("pin");
        String pin;
        if (pinValue instanceof String) {
            pin = (String) pinValue;
        } else {
            pin = null;
        }
        if (pin == null) return null;

        // Validate name
        if (!HOST_CHECKER.matches(lowerName)) return null;
        // 253 characters is the longest DNS name.
        if (lowerName.length() > 253) return null;

        if (!(1 <= port && port < 65536)) return null;
        if (!PIN_CHECKER.matches(pin)) return null;

        Object remoteValue = json.get("remote");
        // Only a JSON true counts. A missing field or the string "true" gives false.
        boolean isRemote = Intrinsics.areEqual(remoteValue, true);

        // Parse "addrs" array
        Object addrsValue = json.get("addrs");
        Iterable addrsIterable;
        // A missing or non-array addrs field yields an empty address list instead of rejecting the
        // announcement. Entries that are not objects are skipped.
        if (addrsValue instanceof List) {
            addrsIterable = (List) addrsValue;
        } else {
            addrsIterable = null;
        }
        if (addrsIterable == null) {
            addrsIterable = EmptyList.INSTANCE;
        }

        ArrayList addrsMaps = new ArrayList();
        for (Object item : addrsIterable) {
            Map itemMap;
            if (item instanceof Map) {
                itemMap = (Map) item;
            } else {
                itemMap = null;
            }
            if (itemMap != null) {
                addrsMaps.add(itemMap);
            }
        }

        ArrayList addrs = new ArrayList();
        for (Object obj : addrsMaps) {
            Map addrMap = (Map) obj;
            Object addrValue = addrMap.get("");
            String addrString;
            if (addrValue instanceof String) {
                addrString = (String) addrValue;
            } else {
                addrString = null;
            }
            ListAddress listAddress = null;

            // Each address is trimmed and loses one leading '[' and one trailing ']'. It is kept
            // only if 1 to 253 characters remain with no whitespace or disallowed character.
            // Invalid entries are dropped one by one rather than failing the whole list.
            if (addrString != null) {
                String trimmed = StringsKt.trim(addrString).toString();
                if (trimmed != null) {
                    String unprefixed = StringsKt.removePrefix(trimmed, "[");
                    String addrTrimmed = StringsKt.removeSuffix(unprefixed, "]");
                    if (addrTrimmed.length() != 0 && addrTrimmed.length() <= 253) {
                        // Reject addresses containing disallowed characters
                        boolean hasInvalidChar = false;
                        int charIndex = 0;
                        while (charIndex < addrTrimmed.length()) {
                            char ch = addrTrimmed.charAt(charIndex);
                            if (CharsKt.isWhitespace(ch) || StringsKt.contains("", ch, false)) {
                                hasInvalidChar = true;
                                break;
                            }
                            charIndex++;
                        }
                        if (!hasInvalidChar) {
                            Object addrLabelValue = addrMap.get("");
                            String addrLabelString;
                            if (addrLabelValue instanceof String) {
                                addrLabelString = (String) addrLabelValue;
                            } else {
                                addrLabelString = null;
                            }
                            // A missing or non-string label becomes an empty label.
                            String addrLabel = "";
                            if (addrLabelString != null) {
                                addrLabel = addrLabelString;
                            }
                            listAddress = new ListAddress(addrTrimmed, addrLabel);
                        }
                    }
                }
            }

            if (listAddress != null) {
                addrs.add(listAddress);
            }
        }

        // Parse "made"
        Object madeValue = json.get("made");
        Double madeDouble;
        if (madeValue instanceof Double) {
            madeDouble = (Double) madeValue;
        } else {
            madeDouble = null;
        }
        long made;
        if (madeDouble != null) {
            // A fractional timestamp is truncated, and 0 stands for "not given".
            made = (long) madeDouble.doubleValue();
        } else {
            made = 0L;
        }

        // Optional string field, empty by default
        Object networkValue = json.get("");
        String networkString;
        if (networkValue instanceof String) {
            networkString = (String) networkValue;
        } else {
            networkString = null;
        }
        String network = "";
        if (networkString != null) {
            network = networkString;
        }

        // Validation failures all return null before this point, so any AddressList built here has
        // a checked name, port and pin.
        return new AddressList(made, network, lowerName, port, pin, isRemote, addrs);
    }

    /**
     * Adds one host as a connection candidate unless it is unroutable or already present. The
     * caller passes the same seen set and candidates list across calls to build one deduplicated
     * list.
     */
    public static final void addCandidate(AddressList list, HashSet seen, ArrayList candidates, String host, AddrKind kind) {
        if (!isRoutableHost(host)) return;

        String key = host.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(key, "toLowerCase(...)");
        // Deduplication ignores case, because HashSet.add returns false when the lowercased key is
        // already there. The candidate itself keeps the host's original spelling.
        if (!seen.add(key)) return;

        // Port and name come from the announcement. The final flag is true only for LAN
        // candidates.
        Endpoint endpoint = new Endpoint(
                host,
                list.port,
                list.name,
                kind == AddrKind.LAN
        );
        PortRoute route = new PortRoute(endpoint);
        candidates.add(new kotlin.Pair(route, kind));
    }

    /**
     * Verification runs over the exact text before any parsing, so an unsigned or altered document
     * is never read. An undecodable signature returns null as well.
     */
    public static AddressList parseSignedAnnouncement(byte[] publicKey, String text, String signature) {
        byte[] sigBytes = base64UrlDecode(signature);
        if (sigBytes == null) return null;
        boolean valid = verifySignature(text, sigBytes, publicKey);
        if (!valid) return null;
        return parseAnnouncement(text);
    }

    /**
     * The public key must be X.509 SubjectPublicKeyInfo bytes. The message is signed as UTF-8. Any
     * failure, including a bad key or unsupported algorithm, yields false instead of an exception.
     */
    public static boolean verifySignature(String message, byte[] signature, byte[] publicKey) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("");
            PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(publicKey));
            Signature verifier = Signature.getInstance("");
            verifier.initVerify(key);
            byte[] bytes = message.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            verifier.update(bytes);
            return verifier.verify(signature);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Decides whether a host is worth dialling. Loopback, unspecified, link-local and IPv4-mapped
     * literals and localhost names are rejected. Private ranges and every DNS name other than
     * localhost pass.
     */
    public static boolean isRoutableHost(String host) {
        Intrinsics.checkNotNullParameter(host, "host");
        // Whitespace is trimmed before the brackets, so " [::1] " is treated as "::1".
        String h = StringsKt.trim(StringsKt.trim(host).toString(), '[', ']');
        String lower = h.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");

        if (lower.length() == 0) return false;
        if (lower.equals("localhost")) return false;

        boolean endsWithLocalhost = StringsKt.endsWith(lower, ".localhost", false);
        if (endsWithLocalhost) return false;

        // A four-byte result is IPv4 and a sixteen-byte result is IPv6. A null result means a DNS
        // name, which passes.
        int[] addr = parseIpAddress(lower);
        if (addr != null) {
            if (addr.length == 4) {
                int b1 = addr[0];
                if (b1 == 127) return false;       // loopback
                if (b1 == 0)  return false;        // unspecified
                int b2 = addr[1];
                if (b1 == 169 && b2 == 254) return false; // link-local
                return true;
            }

            // IPv6
            int b1 = addr[0];
            int b2 = addr[1];
            // fe80::/10 is the first byte 0xfe plus the top two bits of the second byte equal to
            // 10, covering fe80 through febf.
            if (b1 == 254) {
                boolean linkLocal = (b2 & 0xC0) == 0x80;
                if (linkLocal) return false;
            }

            // IPv4-mapped IPv6
            boolean allZerosBeforeIndex10 = true;
            kotlin.ranges.IntProgression zeroRange = RangesKt.until(0, 10);
            kotlin.collections.IntIterator iter = zeroRange.iterator();
            if (!(zeroRange instanceof Collection) || !((Collection) zeroRange).isEmpty()) {
                while (iter.hasNext()) {
                    if (addr[iter.nextInt()] != 0) {
                        allZerosBeforeIndex10 = false;
                        break;
                    }
                }
            }

            // ::ffff:a.b.c.d has ten zero bytes followed by 0xff 0xff, and is rejected whatever
            // IPv4 address it carries.
            if (allZerosBeforeIndex10 && addr[10] == 255 && addr[11] == 255) {
                return false;
            }

            // Unspecified (::) or loopback (::1)
            boolean allZeros = true;
            kotlin.ranges.IntProgression allRange = RangesKt.until(0, 15);
            kotlin.collections.IntIterator allIter = allRange.iterator();
            if (!(allRange instanceof Collection) || !((Collection) allRange).isEmpty()) {
                while (allIter.hasNext()) {
                    if (addr[allIter.nextInt()] != 0) {
                        allZeros = false;
                        break;
                    }
                }
            }

            // The first 15 bytes are zero, so a last byte of 0 means "::" and a last byte of 1
            // means "::1".
            if (allZeros && (addr[15] == 0 || addr[15] == 1)) return false;

            return true;
        }

        return true;
    }

    /**
     * Returns false both for unparsable or hostless URLs and for hosts rejected by isRoutableHost.
     */
    public static boolean isRoutableUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        String host = extractHost(url);
        boolean routable = false;
        if (host != null) {
            routable = isRoutableHost(host);
        }
        return routable;
    }

    static {
        PIN_CHECKER = new Regex("");
        HOST_CHECKER = new Regex("");
    }
}
