// Stands in for the NAS: a small HTTPS server on 127.0.0.1 that does the NAS's part of every call the
// app makes (pairing, tokens, sessions, device key, adding torrents and magnets, live state, pause and
// resume, events, push registration, posters), shows a tiny web panel and builds the NAS's push messages.
// Run `java stubs/nas/NasServer.java [port] [code]`, or NasServer.start(port, code) in-process.
package nas;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class NasServer {
    static final String ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ";
    private static final String COOKIE = "nas_session", START = "torrents";
    private static final List<String> STATE_ORDER = List.of("dl", "meta", "q", "pau", "done");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String CHARS = "((?:[^\"\\\\]|\\\\.)*)\"";
    private static final Pattern FIELD = Pattern.compile("\\s*\"" + CHARS + "\\s*:\\s*(\"" + CHARS + "|true|false|null|-?[0-9.eE+-]+)\\s*[,}]");
    private static final Pattern ESCAPE = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)");

    // Bytes/s per download, downloads at once (the rest queue), live options handed out, label of new torrents.
    private static final long RATE = 1 << 20;
    private static final int MAX_ACTIVE = 3;
    private static final boolean PICS = true, ROTATE = true;
    private static final String LABEL = "", NAMES = "show";
    // keytool takes about a second, so the process makes its key store once, at the first start.
    private static KeyStore keyStore;
    private static char[] keyPass;

    // Set by tests: live allowed, torrent client down (add/live/action answer 503).
    public volatile boolean liveAllowed = true, down;

    private final HttpsServer server;
    private final String baseUrl, pin, nasName, user = System.getProperty("user.name", "admin");
    private final Map<String, Device> devices = new LinkedHashMap<>();   // by token
    private final Map<String, String> sessions = new LinkedHashMap<>();  // cookie value -> token
    private final List<Torrent> torrents = new ArrayList<>();
    private final List<Event> events = new ArrayList<>();
    private String code, deviceKey;
    private int wrongCodes;
    private long seq, liveSeq, lastTick = System.currentTimeMillis(), lastFinishMs;
    private Device pushDevice;
    private boolean verbose;

    private static final class Device {
        final String id = random(8), token = random(32), name;
        String hw, p256dh, auth, relay, liveKey;
        boolean liveOn;
        Device(String name) { this.name = name; }
    }

    private record Event(long seq, String type, long ts, Torrent t, String detail) {}

    private record Html(int status, String text) {}

    private static final class Fail extends RuntimeException {
        final int status;
        final String reason;
        Fail(int status, String reason, String text) { super(text); this.status = status; this.reason = reason; }
    }

    private static Fail bad(String text) { return new Fail(400, "bad_request", text); }

    private NasServer(int port, String code) throws Exception {
        if (code != null && !code.matches("[" + ALPHABET + "]{10}")) throw new IllegalArgumentException("a code is 10 of " + ALPHABET);
        this.code = code == null ? randomCode() : code;
        KeyStore store = keyStore();
        pin = b64(MessageDigest.getInstance("SHA-256").digest(store.getCertificate("nas").getEncoded()));
        // The JDK's own providers, also inside a test sandbox that puts another one first.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(store, keyPass);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        baseUrl = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
        String host;
        try { host = InetAddress.getLocalHost().getHostName(); } catch (IOException e) { host = "localhost"; }
        nasName = host;
        server.start();
    }

    /** A self-signed certificate for 127.0.0.1 and its key, made by the JDK's keytool on the first call. */
    private static synchronized KeyStore keyStore() throws Exception {
        if (keyStore != null) return keyStore;
        char[] pass = random(18).toCharArray();
        Path dir = Files.createTempDirectory("nas"), file = dir.resolve("nas.p12");
        KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
        try {
            Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                    "-keystore", file.toString(), "-storetype", "PKCS12", "-storepass", new String(pass), "-alias", "nas",
                    "-keyalg", "EC", "-groupname", "secp256r1", "-sigalg", "SHA256withECDSA", "-validity", "3650",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1").redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
            try (var in = Files.newInputStream(file)) { store.load(in, pass); }
        } finally {
            Files.deleteIfExists(file);
            Files.deleteIfExists(dir);
        }
        keyPass = pass;
        return keyStore = store;
    }

    /** Starts on 127.0.0.1 (port 0: any free one) with this pairing code (null: a random one). */
    public static NasServer start(int port, String code) throws Exception { return new NasServer(port, code); }

    public static void main(String[] args) throws Exception {
        NasServer nas = start(args.length > 0 ? Integer.parseInt(args[0]) : 6018, args.length > 1 ? args[1] : null);
        nas.verbose = true;
        System.out.println("NAS stand-in at " + nas.baseUrl() + "\npin:  " + nas.pin() + "\ncode: " + nas.code() + "\nQR:   " + nas.qrText());
    }

    public String baseUrl() { return baseUrl; }
    /** base64url (unpadded) SHA-256 of the certificate's DER. */
    public String pin() { return pin; }
    /** The one-time pairing code in force; each pairing uses it up and makes the next. */
    public synchronized String code() { return code; }
    public synchronized String qrText() { return "rtorrent16://pair?a=" + URLEncoder.encode(baseUrl, StandardCharsets.UTF_8) + "&c=" + code + "&k=" + pin; }
    /** A fresh pairing code, which also lifts the limit on wrong codes. */
    private synchronized String newCode() { wrongCodes = 0; return code = randomCode(); }
    public void stop() { server.stop(0); }
    /** The torrents held, moved on to now. */
    public synchronized List<Torrent> torrents() { tick(); return new ArrayList<>(torrents); }
    /** Bearer tokens in force. */
    public synchronized List<String> tokens() { return new ArrayList<>(devices.keySet()); }
    /** The last device key given (b64url SPKI), or null. */
    public synchronized String deviceKey() { return deviceKey; }
    /** The last push registration as {p256dh, auth, relay}, or null. */
    public synchronized String[] pushKeys() { return pushDevice == null ? null : new String[]{pushDevice.p256dh, pushDevice.auth, pushDevice.relay}; }

    /** The events so far, each as the JSON the app reads (also an event push payload). */
    public synchronized List<String> events() {
        tick();
        List<String> out = new ArrayList<>();
        for (Event e : events) out.add(json(eventMap(e)));
        return out;
    }

    /** A live push payload ("start", "update" or "end") of the torrents held. */
    public synchronized String livePayload(String event) {
        tick();
        return json(map("type", "live", "v", 1, "event", event, "state", liveState(), "slots", slots(), "names", NAMES, "pics", PICS, "rotate", ROTATE));
    }

    /** The push's field p: base64url of json encrypted (aes128gcm) for the last registered push keys. */
    public synchronized String encryptPush(String json) throws Exception {
        if (pushDevice == null) throw new IllegalStateException("no push keys registered");
        Base64.Decoder d = Base64.getUrlDecoder();
        return b64(WebPush.encrypt(json.getBytes(StandardCharsets.UTF_8), d.decode(pushDevice.p256dh), d.decode(pushDevice.auth)));
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        Object reply;
        try (ex) {
            try {
                String path = ex.getRequestURI().getRawPath().substring(1);
                Map<String, List<String>> query = query(ex.getRequestURI().getRawQuery());
                byte[] body = ex.getRequestBody().readAllBytes();
                synchronized (this) {
                    tick();
                    reply = path.startsWith("api/public/") ? api(ex.getRequestMethod() + " " + path.substring(11), query, body, ex.getRequestHeaders())
                            : page(path, query, ex.getRequestHeaders());
                }
            } catch (Exception e) {
                status = e instanceof Fail ? ((Fail) e).status : e instanceof RuntimeException ? 400 : 500;
                reply = map("error", e instanceof Fail ? e.getMessage() : e.toString(), "reason", e instanceof Fail ? ((Fail) e).reason : "bad_request");
            }
            if (reply instanceof Html) {
                status = ((Html) reply).status;
                type = "text/html; charset=utf-8";
                reply = ((Html) reply).text;
            }
            byte[] out = reply instanceof byte[] ? (byte[]) reply : (reply instanceof String ? (String) reply : json(reply)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/png" : type);
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
        }
    }

    private Object api(String call, Map<String, List<String>> query, byte[] body, Headers headers) throws Exception {
        if (call.equals("GET ping")) return map("nas", nasName, "time", System.currentTimeMillis() / 1000);
        if (call.equals("POST app/pair")) return pair(obj(body));
        String auth = headers.getFirst("Authorization");
        Device dev = auth != null && auth.startsWith("Bearer ") ? devices.get(auth.substring(7)) : null;
        if (dev == null) throw new Fail(401, "unpaired", "not paired");
        if (down && call.matches(".*/(add|live|action)")) throw new Fail(503, "nas_down", "the torrent client is down");
        Map<String, Object> req = call.startsWith("POST") && body.length > 0 && !call.endsWith("/add") ? obj(body) : Map.of();
        switch (call) {
            case "POST app/session": {
                String value = random(24);
                sessions.put(value, dev.token);
                return map("cookie", COOKIE, "session", value, "days", 30, "user", user, "addresses", addresses(), "start", START);
            }
            case "POST app/unpair":
                devices.remove(dev.token);
                sessions.values().removeIf(dev.token::equals);
                if (pushDevice == dev) pushDevice = null;
                return map("id", dev.id);
            case "POST app/key":
                keepKey(dev, str(req, "key"), str(req, "hw"));
                return map("id", dev.id, "hw", dev.hw);
            case "POST app/add":
                return add(headers.getFirst("Content-Type"), body);
            case "POST app/live":
                if (!(req.get("on") instanceof Boolean)) throw bad("on must be true or false");
                dev.liveOn = liveAllowed && (Boolean) req.get("on");
                if (req.get("key") instanceof String) dev.liveKey = (String) req.get("key");
                return live(dev);
            case "GET app/live":
                return live(dev);
            case "POST app/action": {
                Torrent t = find(str(req, "hash"));
                String op = str(req, "op");
                if (!op.equals("pause") && !op.equals("resume")) throw bad("unknown op " + op);
                t.paused = op.equals("pause");
                tick();
                events.add(new Event(++seq, "job_done", System.currentTimeMillis() / 1000, t, op + "d"));
                return map("hash", t.hash, "state", t.state());
            }
            case "POST app/push": {
                Base64.Decoder d = Base64.getUrlDecoder();
                byte[] p256dh = d.decode(str(req, "p256dh")), secret = d.decode(str(req, "auth"));
                if (p256dh.length != 65 || p256dh[0] != 4 || secret.length != 16) throw bad("p256dh must be a P-256 point and auth 16 bytes");
                dev.p256dh = str(req, "p256dh");
                dev.auth = str(req, "auth");
                dev.relay = req.get("relay") instanceof String ? (String) req.get("relay") : "";
                pushDevice = dev;
                return map("id", dev.id, "relay", dev.relay);
            }
            case "GET app/events": {
                long after = first(query, "after").matches("\\d{1,18}") ? Long.parseLong(first(query, "after")) : 0;
                List<Object> list = new ArrayList<>();
                for (Event e : events) if (e.seq > after) list.add(eventMap(e));
                return map("events", list, "cursor", String.valueOf(events.isEmpty() ? after : events.get(events.size() - 1).seq));
            }
            case "GET app/poster":
                for (Event e : events) if (("e" + e.seq).equals(first(query, "event")) && e.t.hasPicture()) return png(e.t);
                throw new Fail(404, "not_found", "no poster for this event");
            case "GET app/live/pic":
                for (Torrent t : torrents) if (t.key().equals(first(query, "k")) && t.hasPicture()) return png(t);
                throw new Fail(404, "not_found", "no picture for this key");
            default:
                throw new Fail(404, "not_found", "no such call: " + call);
        }
    }

    private Map<String, Object> pair(Map<String, Object> req) {
        if (wrongCodes >= 5) throw new Fail(429, "limited", "too many wrong codes; ask the NAS for a new one");
        if (!code.equals(str(req, "code"))) {
            wrongCodes++;
            throw new Fail(403, "code", "wrong or used pairing code");
        }
        Device dev = new Device(str(req, "name"));
        if (req.get("key") instanceof String) keepKey(dev, (String) req.get("key"), req.get("hw") instanceof String ? (String) req.get("hw") : "software");
        devices.put(dev.token, dev);
        newCode();
        if (verbose) System.out.println("paired " + dev.name + "; next code: " + code);
        return map("token", dev.token, "id", dev.id, "user", user, "name", dev.name, "nas", nasName, "start", START, "addresses", addresses());
    }

    private void keepKey(Device dev, String key, String hw) {
        try {
            KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getUrlDecoder().decode(key)));
        } catch (Exception e) {
            throw bad("the key is not an EC public key");
        }
        if (!List.of("strongbox", "tee", "software").contains(hw)) throw bad("unknown hw " + hw);
        deviceKey = key;
        dev.hw = hw;
    }

    private List<Object> addresses() { return List.of(map("url", baseUrl, "pin", pin)); }

    /** Reads the multipart body: each files[] part as a torrent file, the magnet part one link a line. */
    private Map<String, Object> add(String contentType, byte[] body) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) throw bad("not multipart");
        byte[] delim = ("\r\n--" + contentType.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.UTF_8);
        byte[] data = ("\r\n" + new String(body, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
        List<Object> added = new ArrayList<>(), errors = new ArrayList<>();
        for (int i = indexOf(data, delim, 0), next; i >= 0 && i + delim.length + 2 < data.length && data[i + delim.length] != '-'; i = next) {
            int start = i + delim.length + 2, split = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            next = indexOf(data, delim, start);
            if (next < 0 || split < 0 || split > next) break;
            String head = new String(data, start, split - start, StandardCharsets.UTF_8), file = param(head, "filename");
            byte[] part = Arrays.copyOfRange(data, split + 4, next);
            if ("magnet".equals(param(head, "name"))) {
                for (String line : new String(part, StandardCharsets.UTF_8).split("\n")) if (!line.isBlank()) keep(line.trim(), null, added, errors);
            } else if (file != null) {
                keep(file, part, added, errors);
            }
        }
        return map("added", added, "errors", errors);
    }

    /** Reads one torrent file (bytes) or magnet link and keeps it, noting the answer. */
    private void keep(String name, byte[] bytes, List<Object> added, List<Object> errors) {
        try {
            Torrent t = bytes == null ? Torrent.fromMagnet(name, LABEL) : Torrent.fromFile(bytes, LABEL);
            for (Torrent old : torrents) if (old.hash.equals(t.hash)) throw new IllegalArgumentException("already added");
            torrents.add(t);
            events.add(new Event(++seq, "added", System.currentTimeMillis() / 1000, t, ""));
            tick();
            added.add(map("name", t.name, "kind", t.kind, "label", t.label));
        } catch (IllegalArgumentException e) {
            errors.add(map("name", name, "error", e.getMessage()));
        }
    }

    private Torrent find(String hash) {
        for (Torrent t : torrents) if (t.hash.equals(hash)) return t;
        throw new Fail(404, "not_found", "no torrent " + hash);
    }

    /** Moves every download on by the time since the last tick; finished ones get an event. */
    private void tick() {
        long now = System.currentTimeMillis();
        double dt = Math.max(0, now - lastTick) / 1000.0;
        lastTick = now;
        int active = 0;
        for (Torrent t : torrents) {
            if (t.finishedMs > 0) t.state = "done";
            else if (t.paused) t.state = "pau";
            else if (t.size < 0) t.state = "meta";
            else if (active++ >= MAX_ACTIVE) t.state = "q";
            else if (RATE * dt < t.size - t.done) {
                t.state = "dl";
                t.done += RATE * dt;
            } else {
                t.finishedMs = lastFinishMs = now - (long) (dt * 1000) + (RATE > 0 ? (long) ((t.size - t.done) * 1000 / RATE) : 0);
                t.done = t.size;
                t.state = "done";
                events.add(new Event(++seq, "finished", t.finishedMs / 1000, t, ""));
            }
        }
    }

    private Map<String, Object> live(Device dev) {
        return map("allowed", liveAllowed, "live", map("on", dev.liveOn, "names", NAMES, "pics", PICS, "rotate", ROTATE), "state", liveState(), "slots", slots());
    }

    /** Downloading first, then waiting, queued, paused and done; the app keeps four. */
    private List<Torrent> shown() {
        List<Torrent> list = new ArrayList<>(torrents);
        list.sort(Comparator.comparingInt(t -> STATE_ORDER.indexOf(t.state)));
        return list.subList(0, Math.min(4, list.size()));
    }

    private Map<String, Object> liveState() {
        if (torrents.isEmpty()) return null;
        long now = System.currentTimeMillis() / 1000;
        int busy = 0, queued = 0;
        for (Torrent t : torrents) {
            if (STATE_ORDER.indexOf(t.state) < 3) busy++;
            if (t.state.equals("q")) queued++;
        }
        List<Object> d = new ArrayList<>();
        for (Torrent t : shown()) {
            Map<String, Object> item = map("k", t.key(), "s", t.state, "p", Math.round(t.progress() * 10000) / 10000.0, "at", now);
            if (t.state.equals("dl") && RATE > 0) item.putAll(map("end", now + (long) Math.ceil((t.size - t.done) / RATE), "r", RATE));
            if (t.size > 0) item.put("b", t.size);
            d.add(item);
        }
        // With nothing left to download the tile closes ten minutes after the last finish.
        long x = busy > 0 || lastFinishMs == 0 ? 0 : lastFinishMs / 1000 + 600;
        return map("v", 1, "seq", ++liveSeq, "lead", shown().get(0).key(), "n", torrents.size(), "q", queued, "x", x, "d", d);
    }

    private List<Object> slots() {
        List<Object> out = new ArrayList<>();
        for (Torrent t : shown()) {
            out.add(map("k", t.key(), "hash", t.hash, "name", t.name, "title", t.title, "year", t.year, "badges", t.badges,
                    "kind", t.isPrivate ? "private" : "", "size", Math.max(0, t.size), "pic", t.hasPicture()));
        }
        return out;
    }

    private Map<String, Object> eventMap(Event e) {
        Torrent t = e.t;
        Map<String, Object> m = map("id", "e" + e.seq, "type", e.type, "ts", e.ts, "hash", t.hash, "name", t.name, "label", t.label,
                "size", Math.max(0, t.size), "title", t.title, "year", t.year, "poster", t.hasPicture(),
                "link", "torrents?q=" + URLEncoder.encode(t.name, StandardCharsets.UTF_8).replace("+", "%20"));
        if (!e.detail.isEmpty()) m.put("detail", map("text", e.detail));
        return m;
    }

    /** A plain poster: one colour taken from the info hash. */
    private static byte[] png(Torrent t) throws IOException {
        BufferedImage img = new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 90; y++) for (int x = 0; x < 60; x++) img.setRGB(x, y, Integer.parseInt(t.hash.substring(0, 6), 16));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The web panel (start, torrents?q=, add?magnet=...): the torrents held, filtered by q, to a signed-in session. */
    private Html page(String path, Map<String, List<String>> query, Headers headers) {
        boolean signedIn = false;
        for (String line : headers.getOrDefault("Cookie", List.of())) {
            for (String c : line.split(";")) signedIn |= sessions.containsKey(c.trim().startsWith(COOKIE + "=") ? c.trim().substring(COOKIE.length() + 1) : "");
        }
        StringBuilder html = new StringBuilder("<!doctype html><meta name=viewport content='width=device-width'><title>")
                .append(esc(nasName)).append("</title><h1>").append(esc(nasName)).append("</h1>");
        if (!signedIn) return new Html(401, html.append("<p>Signed out. Open the app to sign in.</p><form><input name=user><input type=password name=password></form>").toString());
        for (String link : query.getOrDefault("magnet", List.of())) html.append("<p>To add: ").append(esc(link)).append("</p>");
        if (path.startsWith("add")) html.append("<input type=file accept=.torrent multiple>");
        html.append("<ul>");
        for (Torrent t : torrents) {
            if (!t.name.toLowerCase(Locale.ROOT).contains(first(query, "q").toLowerCase(Locale.ROOT))) continue;
            html.append("<li>").append(esc(t.name)).append(" - ").append(t.state).append(' ').append((int) Math.floor(t.progress() * 100)).append("%</li>");
        }
        return new Html(200, html.append("</ul>").toString());
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    private static String randomCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) sb.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        return sb.toString();
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return b64(b);
    }

    static String b64(byte[] b) { return Base64.getUrlEncoder().withoutPadding().encodeToString(b); }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = part.split("=", 2);
            out.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                    .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return out;
    }

    private static String first(Map<String, List<String>> query, String key) { return query.getOrDefault(key, List.of("")).get(0); }

    private static String param(String head, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i + what.length <= data.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String str(Map<String, Object> m, String key) {
        if (!(m.get(key) instanceof String)) throw bad("no " + key);
        return (String) m.get(key);
    }

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) sb.append(sb.length() > 0 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            return "{" + sb + "}";
        }
        if (v instanceof List) {
            for (Object o : (List<?>) v) sb.append(sb.length() > 0 ? "," : "").append(json(o));
            return "[" + sb + "]";
        }
        if (!(v instanceof String)) return String.valueOf(v);
        for (char c : ((String) v).toCharArray()) sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return "\"" + sb + "\"";
    }

    /** Reads the app's request bodies: flat JSON objects of strings, booleans, numbers (as Double) and null. */
    private static Map<String, Object> obj(byte[] body) {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        Map<String, Object> m = new LinkedHashMap<>();
        Matcher f = FIELD.matcher(s);
        int at = 1;
        while (s.startsWith("{") && at < s.length() && f.region(at, s.length()).lookingAt()) {
            String v = f.group(2);
            m.put(unquote(f.group(1)), v.startsWith("\"") ? unquote(f.group(3)) : v.equals("null") ? null
                    : v.equals("true") || v.equals("false") ? (Object) Boolean.valueOf(v) : Double.valueOf(v));
            at = f.end();
        }
        if (!s.matches("\\{\\s*}") && (at != s.length() || !s.endsWith("}"))) throw bad("a flat JSON object was expected");
        return m;
    }

    private static String unquote(String s) {
        return ESCAPE.matcher(s).replaceAll(r -> Matcher.quoteReplacement(r.group(1).length() > 1 ? String.valueOf((char) Integer.parseInt(r.group(1).substring(1), 16))
                : String.valueOf("\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(r.group(1))))));
    }
}
