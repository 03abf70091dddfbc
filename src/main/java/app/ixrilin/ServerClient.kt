/*
 * Wraps the paired server's public app API: pairing, polling events, uploading a key, toggling
 * live mode, registering push and sending markers. Posts go through executeRequest and reads
 * through executeGet, and both open their connection with openConnection. That method sends
 * requests to the own origin in host directly with the cookie, and sends all others over HTTPS
 * pinned by the PairRequest's socket factory and verifier. JSON answers become maps, while non-2xx
 * statuses and I/O or TLS errors become a PairingException with a PairingFailure kind. Assign
 * language, host and cookie before any request, because reading an unset lateinit field throws.
 */
package app.ixrilin

import app.ui.PairRequest
import app.util2.parseEvent
import app.util2.resultFor
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL
import java.net.URLEncoder
import java.security.cert.X509Certificate
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSocketFactory
import app.json.Json
import json.JsonParser

class ServerClient {

    // Sent as X-Rt16-Lang when not empty.
    @Volatile lateinit var language: String

    // The origin reached directly with the cookie; empty = none.
    @Volatile lateinit var host: String

    // Cookie sent on requests to [host].
    @Volatile lateinit var cookie: String

    /**
     * Empty host means no URL counts as own. Any exception from originOf also yields false, so a
     * malformed URL takes the pinned HTTPS branch of openConnection.
     */
    fun isMine(url: String): Boolean {
        val h = host
        if (h.isEmpty()) return false
        return try {
            AddressUtil.originOf(url) == h
        } catch (_: Exception) {
            false
        }
    }

    /**
     * The key and hardware fields are sent only when key is non-null, and hardware defaults to
     * "software". Every field read through requireString must be present as a string, or
     * BAD_ANSWER is thrown. Addresses and the signed remote block are optional.
     */
    fun pairDevice(server: String, req: PairRequest, code: String, name: String, key: String?, hardware: String?): PairedDevice {
        var extra = ""
        if (key != null) {
            extra = ",\"key\":" + Json.quote(key) + ",\"hw\":" + Json.quote(hardware ?: "software")
        }
        val body = ("{\"code\":" + Json.quote(code) + ",\"name\":" + Json.quote(name) + extra + "}").toByteArray(Charsets.UTF_8)
        val out = executeRequest(server, "api/public/app/pair", req, null, body, "application/json")
        return PairedDevice(
            requireString("token", out),
            requireString("id", out),
            requireString("user", out),
            requireString("name", out),
            requireString("nas", out),
            parseAddresses(out),
            requireString("start", out),
            parseSignedRemote(out),
        )
    }

    @Throws(UnsupportedEncodingException::class)
    fun fetchEvents(server: String, req: PairRequest?, token: String, after: String): EventsPage {
        // An empty cursor omits the query entirely. Otherwise the cursor is form-encoded, so "a b"
        // becomes "?after=a+b".
        val url = "api/public/app/events" + (if (after.isEmpty()) "" else "?after=" + URLEncoder.encode(after, "UTF-8"))
        val response = executeGet(server, url, req, token, 30000)
        val doc = parseResponse(response.first, response.second)
        val items = listOfMaps(doc["events"])
        // Items whose type is "addresses" are split off as signed lists, and those lacking a
        // string list or sig are dropped. All other items go through parseEvent, whose null
        // results are discarded.
        val addresses = items.filter { "addresses" == it["type"] }
        val signed = addresses.mapNotNull { m ->
            val list = m["list"] as? String ?: return@mapNotNull null
            val sig = m["sig"] as? String ?: return@mapNotNull null
            SignedText(list, sig)
        }
        val events = items.filter { "addresses" != it["type"] }.mapNotNull { parseEvent(it) }
        // A missing cursor keeps the previous one, so the next call resumes from the same point.
        return EventsPage(events, doc["cursor"] as? String ?: after, signed)
    }

    /**
     * Returns the verified remote block from the answer, or null if the answer has none or it
     * fails verification.
     */
    fun sendKey(server: String, req: PairRequest, token: String?, key: String, hardware: String): PairRequest? {
        val body = ("{\"key\":" + Json.quote(key) + ",\"hw\":" + Json.quote(hardware) + "}").toByteArray(Charsets.UTF_8)
        return parseSignedRemote(executeRequest(server, "api/public/app/key", req, token, body, "application/json"))
    }

    // The certificate is captured by TlsState during the handshake; a failed
    // request still counts if one was seen.
    fun fetchCertificate(server: String): X509Certificate {
        val state = TlsState()
        try {
            val conn = URL(server + "api/public/ping").openConnection() as HttpsURLConnection
            conn.sslSocketFactory = state.sslFactory.value as SSLSocketFactory
            conn.hostnameVerifier = state.hostnameVerifier
            conn.setConnectTimeout(5000)
            conn.setReadTimeout(5000)
            // The status is ignored; the call only drives the TLS handshake so TlsState can see
            // the certificate.
            conn.getResponseCode()
            conn.disconnect()
        } catch (e: IOException) {
            if (state.certificate == null) throw PairingException(PairingFailure.UNREACHABLE, e.message ?: "", 0)
        }
        // Also covers a request that succeeded without any certificate being captured.
        return state.certificate ?: throw PairingException(PairingFailure.UNREACHABLE, "no certificate", 0)
    }

    /**
     * Returns the raw status and body so that callers choose how to parse them. With timeoutMs
     * 30000, connecting may take 5000 ms and reading 30000 ms. openConnection is called outside
     * the try, so its exceptions pass through unchanged and no disconnect is needed for them.
     */
    fun executeGet(server: String, path: String, req: PairRequest?, token: String, timeoutMs: Int): Pair<Int, ByteArray> {
        val conn = openConnection(server + path, "GET", req, minOf(timeoutMs, 5000))
        return try {
            conn.setReadTimeout(timeoutMs)
            conn.setRequestProperty("Authorization", "Bearer $token")
            val status = conn.getResponseCode()
            // Error statuses carry their body on the error stream, and a null stream becomes an
            // empty body.
            val stream = if (status >= 400) conn.getErrorStream() else conn.getInputStream()
            Pair(status, if (stream == null) ByteArray(0) else stream.use { it.readBytes() })
        } catch (e: SSLException) {
            throw sslFailure(e)
        } catch (e: PairingException) {
            throw e
        } catch (e: IOException) {
            throw PairingException(PairingFailure.UNREACHABLE, e.message ?: "", 0)
        } finally {
            conn.disconnect()
        }
    }

    /**
     * The answer is discarded, so failures surface only as exceptions.
     */
    fun sendMarker(address: String, req: PairRequest, token: String?, hash: String, op: String) {
        val body = ("{\"hash\":" + Json.quote(hash) + ",\"op\":" + Json.quote(op) + "}").toByteArray(Charsets.UTF_8)
        executeRequest(address, "api/public/app/action", req, token, body, "application/json")
    }

    fun fetchLive(address: String, req: PairRequest, token: String): LiveAnswer {
        val response = executeGet(address, "api/public/app/live", req, token, 30000)
        return StatusCodec.parseModel(parseResponse(response.first, response.second))
    }

    fun setLive(address: String, req: PairRequest, token: String?, on: Boolean, key: String?): LiveAnswer {
        // With on true and a null key, the body is {"on":true,"platform":"android"}.
        val body = "{\"on\":" + on + (if (key != null) ",\"key\":" + Json.quote(key) else "") + ",\"platform\":\"android\"}"
        return StatusCodec.parseModel(executeRequest(address, "api/public/app/live", req, token, body.toByteArray(Charsets.UTF_8), "application/json"))
    }

    fun registerPush(address: String, req: PairRequest, token: String?, p256dh: String, auth: String, relay: String) {
        val body = ("{\"p256dh\":" + Json.quote(p256dh) + ",\"auth\":" + Json.quote(auth) + ",\"relay\":" + Json.quote(relay) + "}").toByteArray(Charsets.UTF_8)
        executeRequest(address, "api/public/app/push", req, token, body, "application/json")
    }

    /**
     * A 2xx answer whose body is not JSON returns an empty map, which callers such as pairDevice
     * then reject through requireString. A 404 with no JSON throws PairingException(resultFor(404,
     * ""), "HTTP 404", 404).
     */
    fun executeRequest(server: String, path: String, req: PairRequest, token: String?, body: ByteArray, contentType: String): Map<String, Any?> {
        val conn = openConnection(server + path, "POST", req, 5000)
        return try {
            if (token != null) conn.setRequestProperty("Authorization", "Bearer $token")
            conn.setRequestProperty("Content-Type", contentType)
            conn.setDoOutput(true)
            // large bodies are streamed instead of buffered
            if (body.size > 1 shl 20) conn.setFixedLengthStreamingMode(body.size)
            conn.getOutputStream().use { it.write(body) }
            val status = conn.getResponseCode()
            val stream = if (status >= 400) conn.getErrorStream() else conn.getInputStream()
            val text = if (stream == null) "" else stream.use { String(it.readBytes(), Charsets.UTF_8) }
            val doc: Map<String, Any?> = try {
                JsonParser.parse(text)
            } catch (_: Exception) {
                emptyMap()
            }
            if (status !in 200..299) {
                throw PairingException(resultFor(status, doc["reason"] as? String ?: ""), doc["error"] as? String ?: "HTTP $status", status)
            }
            doc
        } catch (e: PairingException) {
            throw e
        } catch (e: SSLException) {
            throw sslFailure(e)
        } catch (e: IOException) {
            throw PairingException(PairingFailure.UNREACHABLE, e.message ?: "", 0)
        } finally {
            conn.disconnect()
        }
    }

    @Throws(IOException::class, PairingException::class)
    fun openConnection(url: String, method: String, req: PairRequest?, connectTimeoutMs: Int): HttpURLConnection {
        val conn: HttpURLConnection
        if (isMine(url)) {
            // Own origin: a direct connection with the cookie, no pinned cert.
            conn = URL(url).openConnection(Proxy.NO_PROXY) as HttpURLConnection
            // An unset cookie throws here, since lateinit fields fail on read.
            conn.setRequestProperty("Cookie", cookie)
        } else {
            // Non-own URLs must be HTTPS; plain HTTP is refused before any connection is made.
            val secure = (URL(url).openConnection() as? HttpsURLConnection)
                ?: throw PairingException(PairingFailure.REFUSED, "not https", 0)
            // Requires a non-null req for every URL that is not the own origin; a null req throws
            // NullPointerException here.
            secure.sslSocketFactory = req!!.sslFactory.value as SSLSocketFactory
            secure.hostnameVerifier = req.hostnameVerifier as PinningVerifier
            conn = secure
        }
        conn.setConnectTimeout(connectTimeoutMs)
        conn.setReadTimeout(30000)
        conn.setRequestMethod(method)
        conn.setInstanceFollowRedirects(false)
        conn.setUseCaches(false)
        conn.setRequestProperty("Accept", "application/json")
        val lang = language
        if (lang.isNotEmpty()) conn.setRequestProperty("X-Rt16-Lang", lang)
        conn.setRequestProperty("X-Rt16-Events", "2")
        return conn
    }

    companion object {
        @JvmStatic
        fun parseResponse(status: Int, body: ByteArray): Map<String, Any?> {
            val doc: Map<String, Any?> = try {
                JsonParser.parse(String(body, Charsets.UTF_8))
            } catch (_: Exception) {
                emptyMap()
            }
            if (status in 200..299) return doc
            throw PairingException(resultFor(status, doc["reason"] as? String ?: ""), doc["error"] as? String ?: "HTTP $status", status)
        }

        @JvmField
        val hostPattern = "^(\\[[^\\]@]+\\]|[^:@\\[\\]]+)(?::(\\d+))?$".toRegex()

        @JvmStatic
        fun parseAddresses(doc: Map<String, Any?>): ArrayList<Address> {
            val list = ArrayList<Address>()
            for (m in listOfMaps(doc["addresses"])) {
                val url = m["url"] as? String ?: continue
                list.add(Address(url, m["pin"] as? String ?: ""))
            }
            return list
        }

        // The signed remote block, nested under "remote" or at the top level;
        // null unless it decodes and its signature checks out.
        @JvmStatic
        fun parseSignedRemote(doc: Map<String, Any?>): PairRequest? {
            // The top-level form is taken only when both list and sig are present; cert and sign
            // are then read from the same map.
            val remote = doc["remote"] as? Map<String, Any?> ?: run {
                if (doc.containsKey("list") && doc.containsKey("sig")) doc else return null
            }
            // Any missing or undecodable field returns null rather than throwing.
            val cert = NetUtil.base64UrlDecode(remote["cert"] as? String ?: return null) ?: return null
            val sign = NetUtil.base64UrlDecode(remote["sign"] as? String ?: return null) ?: return null
            val list = remote["list"] as? String ?: return null
            val signature = NetUtil.base64UrlDecode(remote["sig"] as? String ?: return null) ?: return null
            // The signature over list is checked with the sign key before the list is parsed into
            // addresses.
            if (cert.isEmpty() || !NetUtil.verifySignature(list, signature, sign)) return null
            val addresses = NetUtil.parseAnnouncement(list) ?: return null
            return PairRequest(cert, sign, list, signature, addresses)
        }

        /**
         * The first OtherCertificateException in the chain yields CERTIFICATE with its subject as
         * the message; otherwise the failure is UNREACHABLE.
         */
        private fun sslFailure(e: SSLException): PairingException {
            // the pinning failure may be wrapped deeper in the cause chain
            var subject: String? = null
            var t: Throwable? = e
            while (t != null) {
                if (t is OtherCertificateException) {
                    subject = t.subject
                    break
                }
                t = t.cause
            }
            if (subject == null) return PairingException(PairingFailure.UNREACHABLE, e.message ?: "", 0)
            return PairingException(PairingFailure.CERTIFICATE, subject, 0)
        }

        /**
         * A non-list becomes an empty list, and elements that are not maps are dropped. Key types
         * are not checked.
         */
        private fun listOfMaps(arg: Any?): List<Map<String, Any?>> =
            (arg as? List<*>)?.mapNotNull { it as? Map<String, Any?> } ?: emptyList()

        @JvmStatic
        fun requireString(key: String, map: Map<String, Any?>): String =
            (map[key] as? String) ?: throw PairingException(PairingFailure.BAD_ANSWER, "no " + key + " in the answer", 0)

        @JvmStatic
        @Throws(IOException::class)
        fun writeMultipartPart(body: ByteArrayOutputStream, boundary: String, headers: String, bytes: ByteArray) {
            body.write(("--" + boundary + "\r\n" + headers + "\r\n\r\n").toByteArray(Charsets.UTF_8))
            body.write(bytes)
            body.write("\r\n".toByteArray(Charsets.UTF_8))
        }
    }
}
