/*
 * Finds a working address for a paired NAS, opens a session on it, and sends it work. fetchAddress
 * first probes a remembered relay endpoint and otherwise calls walkAddresses. walkAddresses ranks
 * relay routes and direct URLs, starts staggered probe threads through a TileUpdater under its
 * lock, and returns the best-ranked route that answers. The winning address is saved for later
 * runs. login, registerDeviceKey and addTorrents then send requests to that address through the
 * shared api client, and setSessionCookies gives the session cookie to the WebView. The api
 * client, the deviceKeySent flag and PushState.endpoint are static state that every caller shares.
 */
package com.telsavex.rtorrent16;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.webkit.CookieManager;

import connectivity.NetworkStatus;
import a1.KeyBundle;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.text.StringsKt;
import app.ixrilin.AddResult;
import app.ixrilin.AddrKind;
import app.ixrilin.Added;
import app.ixrilin.Address;
import app.ixrilin.AddressList;
import app.ixrilin.AddressUtil;
import app.ixrilin.CancelHub;
import app.ixrilin.Candidate;
import app.ixrilin.DirectRoute;
import app.ixrilin.Endpoint;
import app.ixrilin.ListAddress;
import app.ixrilin.MatchFirstComparator;
import app.ixrilin.NamedBytes;
import app.ixrilin.NetUtil;
import app.ixrilin.NotAdded;
import app.ixrilin.PairingException;
import app.ixrilin.PairingFailure;
import app.ixrilin.PortRoute;
import app.ixrilin.ProbeResult;
import app.ixrilin.RelayConnector;
import app.ixrilin.RelayServer;
import app.ixrilin.Route;
import app.ixrilin.ServerClient;
import app.ixrilin.ServiceState;
import app.ixrilin.Session;
import app.ixrilin.TileUpdater;
import app.ui.PairRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class NasClient {

    /**
     * registerDeviceKey is the only instance method and locks on the instance it is called on, so
     * calling it through this one instance keeps the deviceKeySent check-and-set under a single
     * monitor.
     */
    public static final NasClient INSTANCE = new NasClient();

    /**
     * Every request in this class goes through this client. Its isMine answer chooses the relay or
     * direct branch in setSessionCookies, login and registerDeviceKey.
     */
    public static final ServerClient api;
    /**
     * Set before the key upload starts rather than after it succeeds, so a failed or skipped
     * upload is not tried again. Nothing in this class clears it.
     */
    public static boolean deviceKeySent;

    static {
        // The language, host and cookie start as empty strings rather than null. applyLanguage
        // later replaces the language from resources.
        ServerClient client = new ServerClient();
        client.language = "";
        client.host = "";
        client.cookie = "";
        api = client;
    }

    public static String resolveAddress(Context context, Pairing pairing) {
        // Mask 12 has the bit of value 4 set (12 & 4 = 4), so the walk replaces the null check
        // with a fresh ShutdownHandler and cannot be stopped from outside.
        return fetchAddress(context, pairing, null, 12);
    }

    /** resolveAddress, with the walk's defaults as in walkAddresses$default: the given check unless bit 4 of mask. */
    public static String fetchAddress(Context context, Pairing pairing, ShutdownHandler check, int mask) {
        try {
            RelayConnector credential = null;
            // A relay credential can exist only when the pairing carries a remote record.
            // Otherwise only the walk is tried.
            if (pairing.remote != null) {
                credential = PushState.instance.loadCredential(pairing);
            }
            if (credential != null) {
                RelayServer server = PushState.instance.getServer(context);
                Endpoint endpoint = PushState.endpoint;
                // Fast path: if a relay endpoint is already remembered and its probe answers, the
                // relay server's local URL with a trailing slash is returned and no walk runs.
                if (endpoint != null
                        && RelayConnector.probe$default(credential, endpoint, null, 14) == ProbeResult.ANSWERED) {
                    return server.localUrl() + "/";
                }
            }
            // A null URL means the walk ended with no candidate answering, or it was stopped
            // before starting.
            String url = walkAddresses$default(context, pairing, check, mask);
            if (url == null) {
                // The host named in the failure is lastHost, or else the url of the first pairing
                // address. With no addresses, next() throws NoSuchElementException instead, and
                // the catch below rethrows it.
                String host = pairing.lastHost;
                if (host == null) {
                    host = ((Address) ((List) pairing.addresses).iterator().next()).url;
                }
                throw new PairingException(PairingFailure.UNREACHABLE, host, 0);
            }
            return url;
        } catch (Throwable thrown) {
            // Rethrows any throwable unchanged, checked ones included, so the PairingException
            // above reaches the caller as itself and not wrapped.
            throw rethrow(thrown);
        }
    }

    public static void setSessionCookies(String baseUrl, Session session, Function0 done) {
        // session.value holds the cookie value and session.cookie holds the cookie name. Both come
        // from login's reply.
        String cookie = session.value;
        String name = session.cookie;
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        String origin = AddressUtil.originOf(baseUrl);
        int days = session.lifeDays;
        // lifeDays is converted to seconds, for example 30 days × 86400 = 2,592,000 for Max-Age.
        int maxAge = days * 86400;
        // An address that is not the api client's gets a Secure cookie. An address that is the
        // client's gets the same cookie without Secure and goes through RelayCookieSetter, which
        // also receives the origin.
        if (!api.isMine(baseUrl)) {
            String cookieString = name + "=" + cookie + "; Path=/; Max-Age=" + maxAge + "; Secure; HttpOnly; SameSite=Lax";
            // done is passed to the callback rather than called here, so the caller's next step
            // waits on the CookieManager callback.
            manager.setCookie(origin, cookieString, new CookieFlushCallback(manager, done, 0));
            return;
        }
        String cookieString2 = name + "=" + cookie + "; Path=/; Max-Age=" + maxAge + "; HttpOnly; SameSite=Lax";
        manager.setCookie(origin, cookieString2, new RelayCookieSetter(manager, origin, done));
    }

    public static String deviceName(Context context) {
        String name = Settings.Global.getString(context.getContentResolver(), "device_name");
        if (name != null) {
            // A blank system device name counts as missing, so the manufacturer and model fallback
            // is used.
            if (StringsKt.isBlank(name)) {
                name = null;
            }
            if (name != null) {
                return name;
            }
        }
        // The trim covers an empty part. For example, an empty MODEL gives "Maker " and returns
        // "Maker".
        return StringsKt.trim((CharSequence) (Build.MANUFACTURER + " " + Build.MODEL)).toString();
    }

    public static void applyLanguage(Context context) {
        ServerClient client = api;
        // The code is read from the resources of the context's current configuration and stored on
        // the shared client, so it holds for every later request made through api.
        client.language = context.getString(R.string.lang_code);
    }

    /**
     * Unlike fetchAddress, this neither probes nor walks. It only reports the base URL the last
     * run left behind.
     */
    public static String getSessionBaseUrl(Context context, Pairing pairing) {
        RelayConnector credential = null;
        if (pairing.remote != null) {
            credential = PushState.instance.loadCredential(pairing);
        }
        if (credential == null) {
            // Without a relay credential, the last direct URL saved by login or the walk is
            // returned, and it may be null.
            return pairing.lastGood;
        }
        RelayServer server = PushState.instance.getServer(context);
        if (PushState.endpoint == null) {
            PairRequest remote = pairing.remote;
            AddressList addrs = remote.addresses;
            String host = pairing.lastHost;
            // With no lastHost there is nothing to build a relay endpoint from, so the result is
            // null even though a credential exists.
            if (host == null) {
                return null;
            }
            PushState.endpoint = new Endpoint(host, addrs.port, addrs.name, NetUtil.isPrivateAddress(host));
        }
        return server.localUrl() + "/";
    }

    public static Session login(PairingStore store, Pairing pairing, String address) {
        PairRequest addressList = pairing.buildAddressList();
        String token = pairing.token;
        ServerClient client = api;
        // The session call sends an empty body labelled application/json. The pairing token and
        // address list travel as separate arguments.
        Map reply = client.executeRequest(address, "api/public/app/session", addressList, token, new byte[0], "application/json");
        String cookie = ServerClient.requireString("cookie", reply);
        String session = ServerClient.requireString("session", reply);
        Object daysValue = reply.get("days");
        // Only a Double is accepted for days. A missing value or any other type gives 30, and a
        // fraction is cut off, so 7.9 gives 7.
        Double daysNumber = daysValue instanceof Double ? (Double) daysValue : null;
        int days = daysNumber != null ? (int) daysNumber.doubleValue() : 30;
        String user = ServerClient.requireString("user", reply);
        ArrayList addrs = ServerClient.parseAddresses(reply);
        String start = ServerClient.requireString("start", reply);
        PairRequest remote = ServerClient.parseSignedRemote(reply);
        Session result = new Session(cookie, session, days, user, addrs, start, remote);
        // For the api client's own address, only routable addresses are saved, and only if at
        // least one exists. An empty filter result leaves the stored list as it was.
        if (client.isMine(address)) {
            ArrayList routable = new ArrayList();
            for (Object next : addrs) {
                Address a = (Address) next;
                if (NetUtil.isRoutableUrl(a.url)) {
                    routable.add(next);
                }
            }
            if (!routable.isEmpty()) {
                store.pairingPrefs.edit().putString("addresses",
                        PairingStore.encodeAddresses(routable)).apply();
            }
        } else {
            // For any other address, that address is saved as the last good one together with the
            // reply's addresses.
            store.updateLastGood(address, addrs);
        }
        PairRequest signedRemote = result.remote;
        // A signed remote record in the reply is merged into the store, which can later enable the
        // relay path in fetchAddress.
        if (signedRemote != null) {
            store.mergeRemote(signedRemote);
        }
        return result;
    }

    public final void registerDeviceKey(Context context, PairingStore store, Pairing pairing, String address, Session session) {
        ServerClient client = api;
        if (client.isMine(address)) {
            return;
        }
        URI uri;
        try {
            uri = new URI(address);
        } catch (Exception ignored) {
            return;
        }
        String host = uri.getHost();
        if (host == null) {
            return;
        }
        String bareHost = StringsKt.trim(host, '[', ']').toLowerCase(Locale.ROOT);
        // Only addresses on the local network, or on port 6018, get the device key.
        if (uri.getPort() != 6018
                && !bareHost.endsWith(".local")
                && !bareHost.startsWith("192.168.")
                && !bareHost.startsWith("10.")
                && !Pattern.compile("^172\\.(1[6-9]|2\\d|3[01])\\..*").matcher(bareHost).matches()
                && !bareHost.startsWith("169.254.")
                && !bareHost.startsWith("fd")
                && !bareHost.startsWith("fc")
                && !bareHost.startsWith("fe80:")) {
            return;
        }
        PairRequest remote = session.remote;
        // No upload happens when the remote certificate already has stored device credentials.
        if ((remote != null ? DeviceKeyManager.getCredentials(remote.cert) : null) != null) {
            return;
        }
        // The flag is checked and set under one lock, so only the first thread past the guards
        // goes on to upload.
        synchronized (this) {
            if (deviceKeySent) {
                return;
            }
            deviceKeySent = true;
        }
        try {
            KeyBundle deviceKey = DeviceKeyManager.INSTANCE.obtainDeviceKey(context);
            // With no device key, the method returns and leaves the flag set, so no later call
            // tries again.
            if (deviceKey == null) {
                return;
            }
            PairRequest addressList = pairing.buildAddressList();
            String token = pairing.token;
            // The public key is sent base64url-encoded together with its key id. A returned remote
            // record is merged as in login.
            String publicKey = NetUtil.base64UrlEncode((byte[]) deviceKey.publicKey);
            PairRequest reply = client.sendKey(address, addressList, token, publicKey, (String) deviceKey.keyId);
            if (reply != null) {
                store.mergeRemote(reply);
            }
            Log.i("Rtorrent16", "device key given to the NAS (" + ((String) deviceKey.keyId) + ")");
        } catch (Exception error) {
            // Failures are only logged, never thrown. The logged reason is the PairingException
            // kind, or else the exception's class name.
            PairingException pe = error instanceof PairingException ? (PairingException) error : null;
            Object reason = pe != null ? pe.kind : null;
            if (reason == null) {
                reason = error.getClass().getSimpleName();
            }
            Log.i("Rtorrent16", "device key not taken: " + reason);
        }
    }

    public static AddResult addTorrents(Context context, Pairing pairing, List files, List magnets) throws IOException {
        // Resolving may run a full address walk or throw a PairingException before any body is
        // built.
        String base = resolveAddress(context, pairing);
        PairRequest addressList = pairing.buildAddressList();
        String token = pairing.token;
        String url = base;
        ServerClient serverClient = api;
        // A random UUID in the boundary keeps it from matching any bytes inside the uploaded
        // files.
        String boundary = "rt16-" + UUID.randomUUID();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        Iterator it = files.iterator();
        while (it.hasNext()) {
            NamedBytes file = (NamedBytes) it.next();
            // Quotes become apostrophes and CR or LF become spaces, so a name cannot end the
            // filename parameter or the header line. For example, a"b plus a newline plus .torrent
            // becomes a'b .torrent.
            String safeName = file.name.replace("\"", "'").replace("\r", " ").replace("\n", " ");
            String headers = "Content-Disposition: form-data; name=\"files[]\"; filename=\"" + safeName + "\"\r\nContent-Type: application/x-bittorrent";
            ServerClient.writeMultipartPart(buf, boundary, headers, file.bytes);
        }
        if (!magnets.isEmpty()) {
            // All magnets go into one "magnet" field, one per line. The field is left out when the
            // list is empty.
            String magnetBlock = String.join("\n", magnets);
            byte[] bytes = magnetBlock.getBytes(StandardCharsets.UTF_8);
            ServerClient.writeMultipartPart(buf, boundary, "Content-Disposition: form-data; name=\"magnet\"", bytes);
        }
        byte[] closing = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        // The write declared on OutputStream can throw IOException, which this method declares.
        buf.write(closing);
        byte[] body = buf.toByteArray();
        Map reply = serverClient.executeRequest(url, "api/public/app/add", addressList, token, body, "multipart/form-data; boundary=" + boundary);
        Object addedRaw = reply.get("added");
        // A missing or non-list "added" value counts as empty, and entries that are not maps are
        // dropped before mapping.
        List addedList = addedRaw instanceof List ? (List) addedRaw : null;
        if (addedList == null) {
            addedList = Collections.emptyList();
        }
        ArrayList addedMaps = new ArrayList();
        for (Object entry : addedList) {
            if (entry instanceof Map) {
                addedMaps.add(entry);
            }
        }
        ArrayList added = new ArrayList(addedMaps.size());
        for (Object entry : addedMaps) {
            Map fields = (Map) entry;
            Object nameRaw = fields.get("name");
            String name = nameRaw instanceof String ? (String) nameRaw : null;
            // Each missing or non-string field becomes an empty string, so an entry is never
            // dropped for a bad field.
            if (name == null) {
                name = "";
            }
            Object kindRaw = fields.get("kind");
            String kind = kindRaw instanceof String ? (String) kindRaw : null;
            if (kind == null) {
                kind = "";
            }
            Object labelRaw = fields.get("label");
            String label = labelRaw instanceof String ? (String) labelRaw : null;
            if (label == null) {
                label = "";
            }
            added.add(new Added(name, kind, label));
        }
        Object errorsRaw = reply.get("errors");
        // The "errors" array is read the same way as "added", with the same fallbacks, into
        // NotAdded records.
        List errorList = errorsRaw instanceof List ? (List) errorsRaw : null;
        if (errorList == null) {
            errorList = Collections.emptyList();
        }
        ArrayList errorMaps = new ArrayList();
        for (Object entry : errorList) {
            if (entry instanceof Map) {
                errorMaps.add(entry);
            }
        }
        ArrayList notAdded = new ArrayList(errorMaps.size());
        for (Object entry : errorMaps) {
            Map fields = (Map) entry;
            Object nameRaw = fields.get("name");
            String name2 = nameRaw instanceof String ? (String) nameRaw : null;
            if (name2 == null) {
                name2 = "";
            }
            Object errorRaw = fields.get("error");
            String error = errorRaw instanceof String ? (String) errorRaw : null;
            if (error == null) {
                error = "";
            }
            notAdded.add(new NotAdded(name2, error));
        }
        return new AddResult(added, notAdded);
    }

    public static String walkAddresses(Context context, Pairing pairing, ShutdownHandler shutdown, Function1 onResult) {
        try {
            AddrKind lan = AddrKind.LAN;
            AddrKind directKind = AddrKind.DIRECT;
            RelayConnector credential = null;
            if (pairing.remote != null) {
                credential = PushState.instance.loadCredential(pairing);
            }
            ServiceState network = NetworkStatus.serviceState(context);
            // Only the cellular network is up, so LAN addresses are left out.
            boolean mobileOnly = network.up && network.kinds.equals(Collections.singleton("cellular"));
            // The relay's address list is used only when a credential was loaded. Without one,
            // only direct URLs are candidates.
            AddressList remoteAddrs = credential != null ? pairing.remote.addresses : null;
            List pairingAddresses = (List) pairing.addresses;
            ArrayList addrs = new ArrayList(pairingAddresses.size());
            for (Object obj : pairingAddresses) {
                addrs.add(((Address) obj).url);
            }
            String preferUrl = pairing.lastGood;
            String host = pairing.lastHost;
            ArrayList candidates = new ArrayList();
            // seen is shared by every addCandidate call below, across all the route kinds.
            HashSet seen = new HashSet();
            if (remoteAddrs != null) {
                ArrayList listed = remoteAddrs.addresses;
                if (!mobileOnly) {
                    ArrayList lanEntries = new ArrayList();
                    // Relay candidates are added in a fixed order: listed LAN hosts, private hosts
                    // taken from the pairing URLs, name entries, then every other kind as WAN.
                    // That order later becomes their rank.
                    for (Object entry : listed) {
                        if (((ListAddress) entry).kind.equals("lan")) {
                            lanEntries.add(entry);
                        }
                    }
                    for (Object entry : lanEntries) {
                        NetUtil.addCandidate(remoteAddrs, seen, candidates, ((ListAddress) entry).host, lan);
                    }
                    ArrayList hosts = new ArrayList();
                    for (Object url : addrs) {
                        String urlHost = NetUtil.extractHost((String) url);
                        if (urlHost != null) {
                            hosts.add(urlHost);
                        }
                    }
                    ArrayList privateHosts = new ArrayList();
                    for (Object hostEntry : hosts) {
                        String hostName = (String) hostEntry;
                        // Link-local fe80: hosts are left out of the private hosts even though
                        // they count as private.
                        if (NetUtil.isPrivateAddress(hostName) && !hostName.startsWith("fe80:")) {
                            privateHosts.add(hostEntry);
                        }
                    }
                    for (Object hostEntry : privateHosts) {
                        NetUtil.addCandidate(remoteAddrs, seen, candidates, (String) hostEntry, lan);
                    }
                }
                ArrayList nameEntries = new ArrayList();
                for (Object entry : listed) {
                    if (((ListAddress) entry).kind.equals("name")) {
                        nameEntries.add(entry);
                    }
                }
                for (Object entry : nameEntries) {
                    NetUtil.addCandidate(remoteAddrs, seen, candidates, ((ListAddress) entry).host, AddrKind.NAME);
                }
                ArrayList wanEntries = new ArrayList();
                for (Object entry : listed) {
                    ListAddress address = (ListAddress) entry;
                    if (!address.kind.equals("lan") && !address.kind.equals("name")) {
                        wanEntries.add(entry);
                    }
                }
                for (Object entry : wanEntries) {
                    NetUtil.addCandidate(remoteAddrs, seen, candidates, ((ListAddress) entry).host, AddrKind.WAN);
                }
                // lastHost is added as LAST only when the relay list does not already name it,
                // ignoring case. On mobile data only, it is added only if it is not private.
                if (host != null) {
                    boolean known = false;
                    for (Object entry : listed) {
                        if (((ListAddress) entry).host.equalsIgnoreCase(host)) {
                            known = true;
                            break;
                        }
                    }
                    if (!known && (!mobileOnly || !NetUtil.isPrivateAddress(host))) {
                        NetUtil.addCandidate(remoteAddrs, seen, candidates, host, AddrKind.LAST);
                    }
                }
            }
            // The LinkedHashSet drops repeated URLs and keeps their first order. Collections.sort
            // is stable, so URLs the comparator rates as equal keep that order, with lastGood
            // given to the comparator.
            ArrayList urls = new ArrayList(new LinkedHashSet(addrs));
            Collections.sort(urls, new MatchFirstComparator(preferUrl));
            ArrayList directUrls = new ArrayList();
            for (Object entry : urls) {
                String next = (String) entry;
                // Only routable URLs become direct routes. On mobile data only, URLs with a
                // private host are skipped as well.
                if (NetUtil.isRoutableUrl(next)) {
                    if (mobileOnly) {
                        String urlHost = NetUtil.extractHost(next);
                        if (urlHost != null && NetUtil.isPrivateAddress(urlHost)) {
                            continue;
                        }
                    }
                    directUrls.add(entry);
                }
            }
            for (Object entry : directUrls) {
                candidates.add(new Pair(new DirectRoute((String) entry), directKind));
            }
            // Ranks start at 1, in the order the candidates were added.
            ArrayList ranked = new ArrayList(candidates.size());
            int index = 0;
            for (Object entry : candidates) {
                int rank = index + 1;
                Pair pair = (Pair) entry;
                Route route = (Route) pair.getFirst();
                AddrKind group = (AddrKind) pair.getSecond();
                ranked.add(new Candidate(route, group, rank));
                index = rank;
            }
            RelayServer relay = null;
            if (credential != null) {
                // The relay server is fetched only with a credential. It supplies the URL returned
                // when a PortRoute wins.
                relay = PushState.instance.getServer(context);
            }
            Log.i("Rtorrent16",
                    "walk: " + ranked.size() + " addresses" + (mobileOnly ? ", mobile data alone: the LAN left out" : ""));
            // The engine holds the ranked list and uses a ServerPinger with the credential and
            // pairing for its probes.
            TileUpdater engine = new TileUpdater(ranked, new ServerPinger(credential, pairing));
            // The engine is handed to `shutdown` before the stopped check. If `shutdown` is already
            // stopped, no probe starts and the walk returns null.
            shutdown.worker = engine;
            // Everything from here to the unlock runs only when the handler was not stopped first.
            if (!shutdown.stopped) {
                ActionFunction publish = new ActionFunction(2, onResult);
                long begin = System.currentTimeMillis();
                // rank -> milliseconds after the start when its probe may begin
                HashMap startAt = new HashMap();
                ArrayList routes = new ArrayList();
                // routes holds the relay candidates. direct holds the direct URL candidates, taken
                // from engine.items.
                for (Object entry : ranked) {
                    if (((Candidate) entry).group != directKind) {
                        routes.add(entry);
                    }
                }
                ArrayList items = engine.items;
                ArrayList direct = new ArrayList();
                int itemCount = items.size();
                for (int i = 0; i < itemCount; i++) {
                    Object entry = items.get(i);
                    if (((Candidate) entry).group == directKind) {
                        direct.add(entry);
                    }
                }
                for (Object entry : routes) {
                    Candidate route = (Candidate) entry;
                    Integer rank = route.rank;
                    long delay = 0L;
                    // start delay by kind, in the declaration order of AddrKind
                    switch (route.group.ordinal()) {
                        case 0:
                            break;
                        case 1:
                            delay = 250L;
                            break;
                        case 2:
                            delay = 500L;
                            break;
                        case 3:
                            delay = 750L;
                            break;
                        case 4:
                            delay = Long.MAX_VALUE;
                            break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                    startAt.put(rank, delay);
                }
                // With no relay routes, the direct URLs are due at once, spaced 250 ms apart: 0,
                // 250, 500 and so on.
                if (routes.isEmpty()) {
                    int directIndex = 0;
                    for (Object entry : direct) {
                        startAt.put(((Candidate) entry).rank, directIndex * 250L);
                        directIndex++;
                    }
                }
                // routesAlreadyOpen records that the direct URLs already have start times.
                boolean routesAlreadyOpen = routes.isEmpty();
                Route winnerRoute = null;
                ReentrantLock lock = engine.lock;
                lock.lock();
                try {
                    // since is the elapsed ms at which a winner was first seen, and -1 means none
                    // yet.
                    long since = -1L;
                    while (!engine.stopped) {
                        long waited = System.currentTimeMillis() - begin;
                        LinkedHashMap answered = new LinkedHashMap();
                        for (Object obj : engine.answers.entrySet()) {
                            Map.Entry entry = (Map.Entry) obj;
                            if (entry.getValue() == ProbeResult.ANSWERED) {
                                answered.put(entry.getKey(), entry.getValue());
                            }
                        }
                        // The winner is the smallest rank with an ANSWERED result, so the
                        // best-ranked answer wins over an earlier one from a worse rank.
                        Integer winner = (Integer) minOrNull(answered.keySet());
                        ArrayList toDispatch = engine.items;
                        int dispatchCount = toDispatch.size();
                        for (int i = 0; i < dispatchCount; i++) {
                            Candidate candidate = (Candidate) toDispatch.get(i);
                            Long due = (Long) startAt.get(candidate.rank);
                            // A probe starts once it is scheduled, due, and not yet started. A
                            // candidate ranked after the current winner is removed from the
                            // schedule and never started.
                            if (due != null && due <= waited && !engine.pending.containsKey(candidate.rank)) {
                                if (winner != null && candidate.rank > winner.intValue()) {
                                    startAt.remove(Integer.valueOf(candidate.rank));
                                    continue;
                                }
                                CancelHub hub = new CancelHub();
                                // The hub goes into pending before the thread starts, so a later
                                // pass cannot start the same rank twice.
                                engine.pending.put(candidate.rank, hub);
                                engine.byRank.put(candidate.rank, candidate);
                                Thread prober = new Thread(new UiRunnable(engine, candidate, hub, 4), "rt16-walk-" + candidate.rank);
                                prober.setDaemon(true);
                                prober.start();
                                TileUpdater.publish(engine, publish);
                            }
                        }
                        if (winner != null) {
                            if (since < 0L) {
                                since = waited;
                            }
                            // A better ranked probe still running gets 400 ms after the first answer.
                            boolean waitForEarlier = false;
                            ArrayList earlierItems = engine.items;
                            int earlierCount = earlierItems.size();
                            for (int i = 0; i < earlierCount; i++) {
                                Candidate earlier = (Candidate) earlierItems.get(i);
                                // Only the first better-ranked probe that is scheduled, unanswered
                                // and not cancelled is checked. For example, if rank 3 answers at
                                // 600 ms while rank 1 still runs, the loop waits until 1000 ms,
                                // and if rank 1 answers by then it becomes the minimum and wins.
                                if (earlier.rank < winner.intValue() && (startAt.containsKey(earlier.rank)
                                        && !engine.answers.containsKey(earlier.rank))) {
                                    CancelHub hub = (CancelHub) engine.pending.get(earlier.rank);
                                    if (hub != null && hub.cancelled) {
                                        continue;
                                    }
                                    if (waited < since + 400L) {
                                        waitForEarlier = true;
                                    }
                                    break;
                                }
                            }
                            if (!waitForEarlier) {
                                // Once the grace period ends, every other started probe without an
                                // answer is cancelled before the engine is pruned around the
                                // winner.
                                for (Object obj : engine.pending.entrySet()) {
                                    Map.Entry entry = (Map.Entry) obj;
                                    int rank = ((Number) entry.getKey()).intValue();
                                    CancelHub cancelHub = (CancelHub) entry.getValue();
                                    if (rank != winner.intValue() && !engine.answers.containsKey(rank)) {
                                        cancelHub.cancel();
                                    }
                                }
                                TileUpdater.prune(engine, publish, winner);
                                ArrayList settled = engine.items;
                                int settledCount = settled.size();
                                Candidate chosen = null;
                                for (int i = 0; i < settledCount; i++) {
                                    Candidate candidate = (Candidate) settled.get(i);
                                    // The winner is looked up by rank in the engine's items after
                                    // pruning, and a missing rank throws.
                                    if (candidate.rank == winner.intValue()) {
                                        chosen = candidate;
                                        break;
                                    }
                                }
                                if (chosen == null) {
                                    throw new NoSuchElementException("Collection contains no element matching the predicate.");
                                }
                                winnerRoute = (Route) chosen.item;
                                break;
                            }
                        }
                        boolean allAnswered;
                        // allAnswered means every route still scheduled has some result, not only
                        // ANSWERED. Routes dropped as worse than a winner don't count, and with no
                        // routes it is false.
                        if (!routes.isEmpty()) {
                            allAnswered = true;
                            for (Object entry : routes) {
                                Candidate route = (Candidate) entry;
                                if (!engine.answers.containsKey(route.rank) && startAt.containsKey(route.rank)) {
                                    allAnswered = false;
                                    break;
                                }
                            }
                        } else {
                            allAnswered = false;
                        }
                        // Routes all answered without a winner: open the direct addresses now.
                        if (!routesAlreadyOpen && allAnswered && winner == null) {
                            int directIndex = 0;
                            for (Object entry : direct) {
                                // Start times are offsets from begin, so adding waited makes the
                                // direct URLs due now and then every 250 ms.
                                startAt.put(((Candidate) entry).rank, directIndex * 250L + waited);
                                directIndex++;
                            }
                            routesAlreadyOpen = true;
                        }
                        boolean inFlight = false;
                        Set pendingRanks = engine.pending.keySet();
                        for (Object rank : pendingRanks) {
                            // A started probe counts as in flight until it has an answer, unless
                            // its hub was cancelled.
                            if (!engine.answers.containsKey(rank)) {
                                CancelHub hub = (CancelHub) engine.pending.get(rank);
                                if (hub != null && hub.cancelled) {
                                    continue;
                                }
                                inFlight = true;
                                break;
                            }
                        }
                        boolean unstarted = false;
                        Set scheduledRanks = startAt.keySet();
                        for (Object rank : scheduledRanks) {
                            if (!engine.pending.containsKey(rank)) {
                                unstarted = true;
                                break;
                            }
                        }
                        // The loop keeps waiting while a winner waits for its grace period, a
                        // probe runs, a probe is still due to start, or the direct URLs are not
                        // yet scheduled. Otherwise it publishes and ends with no winner.
                        if (winner != null || inFlight || unstarted || !routesAlreadyOpen) {
                            LinkedHashMap notStarted = new LinkedHashMap();
                            for (Object obj : startAt.entrySet()) {
                                Map.Entry entry = (Map.Entry) obj;
                                int rank = ((Number) entry.getKey()).intValue();
                                if (!engine.pending.containsKey(rank)) {
                                    notStarted.put(entry.getKey(), entry.getValue());
                                }
                            }
                            ArrayList wakeTimes = new ArrayList();
                            // The wake time is the earlier of the next unstarted due time and the
                            // grace end, clamped to 1 to 1000 ms, and 1000 ms when neither exists.
                            // For example, waited 300 with the next due time at 500 gives a 200 ms
                            // wait.
                            Long nextDue = (Long) minOrNull(notStarted.values());
                            if (nextDue != null) {
                                wakeTimes.add(nextDue);
                            }
                            Long settleAt = since >= 0L ? Long.valueOf(since + 400L) : null;
                            if (settleAt != null) {
                                wakeTimes.add(settleAt);
                            }
                            Long next = (Long) minOrNull(wakeTimes);
                            long wait = 1000L;
                            if (next != null) {
                                long untilDue = next - waited;
                                if (untilDue < 1L) {
                                    wait = 1L;
                                } else if (untilDue <= 1000L) {
                                    wait = untilDue;
                                }
                            }
                            int answerCount = engine.answers.size();
                            engine.changed.await(wait, TimeUnit.MILLISECONDS);
                            // Results are published again only when the number of answers changed
                            // during the wait.
                            if (engine.answers.size() != answerCount) {
                                TileUpdater.publish(engine, publish);
                            }
                            continue;
                        }
                        TileUpdater.publish(engine, publish);
                        break;
                    }
                } finally {
                    lock.unlock();
                }
                if (winnerRoute == null) {
                    // Null here means no route answered before the loop ended.
                    return null;
                }
                PairingStore store = new PairingStore(context);
                String answeredHost = winnerRoute.host();
                Candidate answeredBy = null;
                for (Object entry : ranked) {
                    Candidate candidate = (Candidate) entry;
                    // The winning candidate is found by equal route only for the log line. If none
                    // is found, the direct kind is logged.
                    if (Objects.equals(candidate.item, winnerRoute)) {
                        answeredBy = candidate;
                        break;
                    }
                }
                AddrKind originOrNull = answeredBy != null ? answeredBy.group : null;
                if (originOrNull == null) {
                    originOrNull = directKind;
                }
                Log.i("Rtorrent16", "walk: " + answeredHost + " answered (" + originOrNull + "; mobile data alone: " + mobileOnly + ")");
                if (winnerRoute instanceof PortRoute) {
                    PortRoute portRoute = (PortRoute) winnerRoute;
                    // A relay port route is remembered both as the global endpoint and as
                    // lastHost, which getSessionBaseUrl and fetchAddress read later.
                    PushState.endpoint = portRoute.endpoint;
                    String lastHost = portRoute.endpoint.host;
                    store.pairingPrefs.edit().putString("lastHost", lastHost).apply();
                    return relay.localUrl() + "/";
                }
                // Only PortRoute and DirectRoute are handled, and any other route type throws.
                if (!(winnerRoute instanceof DirectRoute)) {
                    throw new NoWhenBranchMatchedException();
                }
                DirectRoute directRoute = (DirectRoute) winnerRoute;
                // A direct winner is saved as lastGood with an empty address list.
                store.updateLastGood(directRoute.url, Collections.emptyList());
                return directRoute.url;
            }
            // This is reached when the handler was already stopped, so no probe was started.
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Bit 4 of `defaults` replaces `shutdown` with a fresh ShutdownHandler. The result listener is
     * always a new ValueMapper(0).
     */
    public static String walkAddresses$default(Context context, Pairing pairing, ShutdownHandler shutdown, int defaults) {
        return walkAddresses(context, pairing, (defaults & 4) != 0 ? new ShutdownHandler() : shutdown, new ValueMapper(0));
    }

    /**
     * Returns null for an empty input. On ties the first minimum is kept, because only a strictly
     * larger current value is replaced.
     */
    private static Comparable minOrNull(Iterable values) {
        Iterator iterator = values.iterator();
        if (!iterator.hasNext()) {
            return null;
        }
        Comparable min = (Comparable) iterator.next();
        while (iterator.hasNext()) {
            Comparable next = (Comparable) iterator.next();
            if (min.compareTo(next) > 0) {
                min = next;
            }
        }
        return min;
    }

    /**
     * T is inferred as RuntimeException at each call site, so checked throwables pass through
     * undeclared and unwrapped. The RuntimeException return type lets callers write throw
     * rethrow(...) even though it never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
