package app.util2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import app.getErrorMessage

import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.installations.FirebaseInstallationsApi
import com.google.firebase.messaging.FirebaseMessaging
import com.telsavex.rtorrent16.DeviceKeyManager
import com.telsavex.rtorrent16.InsetsCompat
import com.telsavex.rtorrent16.InsetsPaddingListener
import com.telsavex.rtorrent16.IntentActivity
import com.telsavex.rtorrent16.NasClient
import com.telsavex.rtorrent16.NotificationHelper
import com.telsavex.rtorrent16.PairingStore
import com.telsavex.rtorrent16.R
import com.telsavex.rtorrent16.ThemedActivity

import app.live.LiveNotifier

import app.ixrilin.Address
import app.ixrilin.Event
import app.ixrilin.PairingException
import app.ixrilin.PairingFailure
import app.ixrilin.ServerClient

import java.io.IOException
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.net.URI
import java.util.Locale
import java.util.concurrent.ExecutionException

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.ClassReference
import kotlin.reflect.KClass

// Pull the origin (scheme://host[:port]) out of a URL so we can match an address
// against the configured list. Only http and https origins are accepted.
fun parseOrigin(url: String): Triple<String, String, Int>? {
    // A string that URI cannot parse gives null rather than an exception.
    val u = try { URI(url.trim()) } catch (e: Exception) { return null }
    val scheme = u.scheme?.lowercase(Locale.ROOT)
        ?.takeIf { it == "https" || it == "http" } ?: return null
    // A URL without an authority, such as "http:/path", has no host to compare and gives null.
    val authority = u.rawAuthority ?: return null
    val m = ServerClient.hostPattern.find(authority) ?: return null
    val port = m.groupValues[2].toIntOrNull() ?: if (scheme == "https") 443 else 80
    // Lowercase + trim any trailing dot so a case-differing or dot-suffixed origin
    // still matches a configured address.
    val host = m.groupValues[1].lowercase(Locale.ROOT).trimEnd('.')
    return Triple(scheme, host, port)
}

/** True when [url] has the same origin as one of [addresses]. */
fun matchesAnyAddress(url: String, addresses: List<Address>): Boolean {
    val origin = parseOrigin(url)
    if (origin != null && addresses.isNotEmpty()) {
        for (address in addresses) {
            // Origins are compared as (scheme, host, port) triples. An address whose URL fails to
            // parse never matches.
            if (parseOrigin(address.url) == origin) {
                return true
            }
        }
    }
    return false
}

@JvmField
var appContext: Context? = null

@JvmField
var cachedFlag: Boolean? = null

fun CoroutineContext.Element.resolveContext(context: CoroutineContext): CoroutineContext = plus(context)

/**
 * On Android 11+, stop the window from fitting the system windows and let [root]
 * pad itself for the insets.
 */
fun applyWindowInsets(activity: ThemedActivity, root: FrameLayout) {
    // Below Android 11 nothing changes, and the window keeps its default inset handling.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
    InsetsCompat.disableFitSystemWindows(activity.window)
    root.setOnApplyWindowInsetsListener(InsetsPaddingListener())
}

/**
 * Drain new events from the NAS, hand each to the notification helper and store the
 * new cursor. Unpairs when the failure says the device is no longer paired.
 *
 * @param to an already-resolved address; null → resolve one now.
 * @return the number of events shown.
 */
fun drainQueue(context: Context, to: String? = null): Int {
    val km = DeviceKeyManager
    val store = PairingStore(context)
    val prefs = store.pairingPrefs
    // With no stored config nothing is fetched and 0 is returned.
    val cfg = store.loadConfig() ?: return 0
    LiveNotifier.refresh(context)
    val target = try {
        to ?: NasClient.resolveAddress(context, cfg)
    } catch (e: PairingException) {
        // Only an UNPAIRED failure clears the pairing. Any other failure just returns 0 and leaves
        // the config as is.
        if (e.kind == PairingFailure.UNPAIRED) DeviceKeyManager.unpair(context, store)
        return 0
    } catch (e: Exception) { return 0 }
    return try {
        // Registration is sent before the fetch. If it throws, no events are fetched and the
        // result is 0.
        km.sendPushRegistration(context, store, cfg, target)
        val res = NasClient.api.fetchEvents(
            target, cfg.buildAddressList(), cfg.token, prefs.getString("cursor", "") ?: "",
        )
        // Remote lists are stored before events are shown, so notifications built in the loop see
        // the updated lists.
        res.lists.forEach { store.updateRemoteList(it.list, it.`object`) }
        var shown = 0
        res.events.forEach {
            if (NotificationHelper.showEventNotification(context, store, cfg, target, it, "queue")) shown++
        }
        // The cursor is saved only after every event has been handed to the notification helper.
        // If anything throws first, the old cursor stays and the same batch is fetched again on
        // the next drain.
        prefs.edit().putString("cursor", res.cursor).apply()
        shown
    } catch (e: PairingException) {
        if (e.kind == PairingFailure.UNPAIRED) DeviceKeyManager.unpair(context, store)
        0
    } catch (e: Exception) { 0 }
}

fun readParcelBoolean(parcel: Parcel, header: Int): Boolean {
    checkFieldSize(parcel, header, 4)
    return parcel.readInt() != 0
}

fun readParcelInt(parcel: Parcel, header: Int): Int {
    checkFieldSize(parcel, header, 4)
    return parcel.readInt()
}

// The size sits in the header's upper half unless that half is 0xffff, in which
// case it follows as its own int.
fun readFieldSize(parcel: Parcel, header: Int): Int {
    // The mask keeps the upper 16 bits, and -65536 means that half is 0xffff. For example, header
    // 0x00040002 gives size 4. Any header whose upper half is 0xffff reads the size from the next
    // int instead.
    if ((header and 0xffff.inv()) != -65536) {
        return (header shr 16) and 0xffff
    }
    return parcel.readInt()
}

/**
 * This rounds half away from zero: 2.5 gives 3 and -2.5 gives -3. toInt then truncates toward
 * zero.
 */
fun roundFloat(f: Float): Int = (f + (if (f < 0.0f) -0.5f else 0.5f)).toInt()

fun roundDouble(d: Double): Int {
    if (d.isNaN()) {
        throw IllegalArgumentException("Cannot round NaN value.")
    }
    if (d > 2.147483647E09) {
        return Int.MAX_VALUE
    }
    if (d < -2.147483648E09) {
        return Int.MIN_VALUE
    }
    // Math.round rounds half up, so -2.5 gives -2, unlike roundFloat. The bounds checks above
    // already clamp out-of-range values to the Int limits.
    return Math.round(d).toInt()
}

fun isFcmMessage(intent: Intent?): Boolean =
    if (intent != null && "com.google.firebase.messaging.RECEIVE_DIRECT_BOOT" != intent.action) {
        "1" == intent.extras?.getString("google.c.a.e")
    } else false

fun skipField(parcel: Parcel, header: Int) {
    val size = readFieldSize(parcel, header)
    // The position advances by the declared size without checking it against dataSize().
    parcel.setDataPosition(parcel.dataPosition() + size)
}

fun sumArray(array: IntArray): Int {
    var sum = 0
    for (element in array) {
        // Overflow wraps silently under Int arithmetic.
        sum += element
    }
    return sum
}

fun bodyText(activity: IntentActivity, s: String): TextView {
    val view = TextView(activity)
    view.text = s
    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
    view.setTextColor(view.context.getColor(R.color.ink))
    view.typeface = view.resources.getFont(R.font.geist_regular)
    view.setLineSpacing(0.0f, 1.2f)
    return view
}

fun throwOnFailure(value: Any?) {
    if (value is v3.d_2) {
        throw value.b
    }
}

fun exclusiveRange(from: Int, to: Int): IntRange =
    if (to <= Int.MIN_VALUE) IntRange.EMPTY
    else IntRange(from, to - 1)

// Checks the object header and returns the position where the object ends.
fun readObjectHeader(parcel: Parcel): Int {
    val header = parcel.readInt()
    val size = readFieldSize(parcel, header)
    val start = parcel.dataPosition()
    // The header and size are read before this check, so a wrong header still consumes its size
    // int before throwing.
    if ((header and 0xffff) != 0x4f45) {
        throw b0.b("Expected object header. Got 0x" + Integer.toHexString(header), parcel)
    }
    val end = size + start
    // `end < start` catches a size so large that the addition overflows. `end > dataSize()`
    // rejects an object that claims more bytes than the parcel holds.
    if (end < start || end > parcel.dataSize()) {
        throw b0.b("Size read is invalid start=$start end=$end", parcel)
    }
    return end
}

fun describeError(activity: Activity, e: Throwable): String {
    if (e is PairingException) {
        return getErrorMessage(activity, e)
    }
    val message = e.message
    return activity.getString(R.string.err_other, message ?: e.javaClass.simpleName)
}

fun checkFieldSize(parcel: Parcel, header: Int, expected: Int) {
    val size = readFieldSize(parcel, header)
    if (size == expected) {
        return
    }
    val hex = Integer.toHexString(size)
    throw b0.b("Expected size $expected got $size (0x$hex)", parcel)
}

fun addCentered(layout: LinearLayout, view: View, topMargin: Int) {
    val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    params.topMargin = topMargin
    params.gravity = Gravity.CENTER_HORIZONTAL
    layout.addView(view, params)
}

fun ensureNotNull(value: Any?, message: String) {
    if (value == null) {
        throw NullPointerException(message)
    }
}

fun clamp(value: Int, min: Int, max: Int): Int {
    // An empty range throws even when the value would otherwise be returned unchanged.
    if (min > max) {
        throw IllegalArgumentException(
            "Cannot coerce value to an empty range: maximum $max is less than minimum $min."
        )
    }
    if (value < min) {
        return min
    }
    if (value > max) {
        return max
    }
    return value
}

fun checkToIndex(toIndex: Int, size: Int) {
    // toIndex equal to size is allowed, since the index is exclusive.
    if (toIndex > size) {
        throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}

fun libraryVersionComponent(name: String, version: String): u1.b {
    val libraryVersion = o2.a_2(name, version)
    val provided = HashSet<Any>()
    val dependencies = HashSet<Any>()
    val events = HashSet<Any>()
    provided.add(u1.p_2.a(o2.a_2::class.java))
    val factory = h0.b(9, libraryVersion)
    return u1.b(null, HashSet(provided), HashSet(dependencies), 0, 1, factory, events)
}

fun readParcelBundle(parcel: Parcel, header: Int): Bundle? {
    val size = readFieldSize(parcel, header)
    val start = parcel.dataPosition()
    // A size of 0 means the field holds nothing. It returns null without reading, and the position
    // stays right after the size.
    if (size == 0) {
        return null
    }
    val bundle = parcel.readBundle()
    // The position is reset to start + size, so the next field is read from the declared boundary
    // no matter how many bytes readBundle consumed.
    parcel.setDataPosition(start + size)
    return bundle
}

fun createFailure(exception: Throwable): v3.d_2 = v3.d_2(exception)

fun readParcelable(parcel: Parcel, header: Int, creator: Parcelable.Creator<*>): Parcelable? {
    val size = readFieldSize(parcel, header)
    val start = parcel.dataPosition()
    if (size == 0) {
        return null
    }
    val parcelable = creator.createFromParcel(parcel) as Parcelable
    parcel.setDataPosition(start + size)
    return parcelable
}

fun readParcelString(parcel: Parcel, header: Int): String? {
    val size = readFieldSize(parcel, header)
    val start = parcel.dataPosition()
    if (size == 0) {
        return null
    }
    val s = parcel.readString()
    parcel.setDataPosition(start + size)
    return s
}

fun <T> readTypedArray(parcel: Parcel, header: Int, creator: Parcelable.Creator<T>): Array<T>? {
    val size = readFieldSize(parcel, header)
    val start = parcel.dataPosition()
    if (size == 0) {
        return null
    }
    val array = parcel.createTypedArray(creator)
    parcel.setDataPosition(start + size)
    return array
}

fun logDebug(tag: String, format: String, arg: Any?) {
    val fullTag = "TRuntime.$tag"
    // The string is formatted only when the tag is loggable, so disabled logging skips that work.
    // String.format uses the default locale.
    if (Log.isLoggable(fullTag, Log.DEBUG)) {
        Log.d(fullTag, String.format(format, arg))
    }
}

// A value stored in the messaging preferences wins over the manifest meta-data.
fun isExportToBigQueryEnabled(): Boolean {
    try {
        // getInstance throws IllegalStateException when the default app has not been initialized.
        FirebaseApp.getInstance()
    } catch (e: IllegalStateException) {
        Log.i(
            "FirebaseMessaging",
            "FirebaseApp has not being initialized. Device might be in direct boot mode. Skip exporting delivery metrics to Big Query"
        )
        return false
    }
    val context = FirebaseApp.getInstance().applicationContext
    val prefs = context.getSharedPreferences("com.google.firebase.messaging", 0)
    // A stored preference, even false, takes precedence over the manifest meta-data.
    if (prefs.contains("export_to_big_query")) {
        return prefs.getBoolean("export_to_big_query", false)
    }
    try {
        val packageManager = context.packageManager
        if (packageManager != null) {
            val info = packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            if (info != null) {
                val metaData = info.metaData
                if (metaData != null && metaData.containsKey("delivery_metrics_exported_to_big_query_enabled")) {
                    return info.metaData.getBoolean("delivery_metrics_exported_to_big_query_enabled", false)
                }
            }
        }
    } catch (e: PackageManager.NameNotFoundException) {
    }
    return false
}

fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
    val dx = (x1 - x2).toDouble()
    val dy = (y1 - y2).toDouble()
    return Math.sqrt(dy * dy + dx * dx).toFloat()
}

fun distance(x1: Int, y1: Int, x2: Int, y2: Int): Float {
    val dx = (x1 - x2).toDouble()
    val dy = (y1 - y2).toDouble()
    return Math.sqrt(dy * dy + dx * dx).toFloat()
}

fun dpToPx(activity: IntentActivity, dp: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), activity.resources.displayMetrics).toInt()

fun logError(tag: String, message: String, e: Exception?) {
    val fullTag = "TRuntime.$tag"
    // The tag gets a "TRuntime." prefix, so loggability is checked against the prefixed tag.
    if (Log.isLoggable(fullTag, Log.ERROR)) {
        Log.e(fullTag, message, e)
    }
}

fun checkEndPosition(parcel: Parcel, end: Int) {
    if (parcel.dataPosition() != end) {
        throw b0.b("Overread allowed size end=$end", parcel)
    }
}

@Throws(
    ClassNotFoundException::class,
    IllegalAccessException::class,
    NoSuchMethodException::class,
    InvocationTargetException::class,
)
fun createWebViewProviderFactory(): InvocationHandler {
    val webViewClassLoader: ClassLoader?
    if (Build.VERSION.SDK_INT >= 28) {
        // API 28 exposes the WebView class loader directly. Older versions reach it through the
        // hidden getFactory method via reflection.
        webViewClassLoader = WebView.getWebViewClassLoader()
    } else {
        val factory: Any?
        try {
            val getFactory = WebView::class.java.getDeclaredMethod("getFactory")
            getFactory.isAccessible = true
            factory = getFactory.invoke(null)
        } catch (e: NoSuchMethodException) {
            throw RuntimeException(e)
        } catch (e: InvocationTargetException) {
            throw RuntimeException(e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException(e)
        }
        webViewClassLoader = factory!!.javaClass.classLoader
    }
    // `initialize = false` loads the class without running its static initializers until the
    // method is invoked.
    return Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false, webViewClassLoader)
        .getDeclaredMethod("createWebViewProviderFactory").invoke(null) as InvocationHandler
}

/** Build an [Event] from a decoded JSON object, or null when id or type are unusable. */
fun parseEvent(j: Map<*, *>): Event? {
    val id = j["id"] as? String ?: return null
    val type = j["type"] as? String ?: return null
    // The id must be 1 to 64 characters long, and the type must be one of Event.types.
    if (!Event.types.contains(type) || id.length == 0 || id.length > 64) {
        return null
    }
    // Decoded JSON numbers arrive as Double. A fractional ts is truncated, and a missing or
    // non-numeric one becomes 0.
    val ts = (j["ts"] as? Double)?.toLong() ?: 0L
    val hash = j["hash"] as? String ?: ""
    val name = j["name"] as? String ?: ""
    val label = j["label"] as? String ?: ""
    val size = (j["size"] as? Double)?.toLong() ?: 0L
    val title = j["title"] as? String ?: ""
    val year = (j["year"] as? Double)?.toInt() ?: 0
    // Only a real boolean true sets poster. A string "true" or the number 1 does not.
    val poster = j["poster"] == true
    // The detail text is read from a nested object's "text" field.
    val detail = (j["detail"] as? Map<*, *>)?.get("text") as? String ?: ""
    var link = j["link"] as? String ?: ""
    // Only a short relative link that matches the allowed pattern is kept.
    if (link.length == 0 ||
        (link.length > 2000 || link.startsWith("/") || link.contains("//") || !Event.linkPattern.matches(link))
    ) {
        link = ""
    }
    return Event(id, type, ts, hash, name, label, size, title, year, poster, detail, link)
}

fun contextVersionComponent(name: String, extractor: h2.g_2): u1.b {
    val interfaces = arrayOf<Class<*>>()
    val provided = HashSet<Any>()
    val dependencies = HashSet<Any>()
    val events = HashSet<Any>()
    provided.add(u1.p_2.a(o2.a_2::class.java))
    for (c in interfaces) {
        ensureNotNull(c, "Null interface")
        provided.add(u1.p_2.a(c))
    }
    val contextDependency = u1.h_2.a(Context::class.java)
    if (provided.contains(contextDependency.a)) {
        throw IllegalArgumentException("Components are not allowed to depend on interfaces they themselves provide.")
    }
    dependencies.add(contextDependency)
    val factory = m2.g_2(2, name, extractor)
    return u1.b(null, HashSet(provided), HashSet(dependencies), 0, 1, factory, events)
}

public abstract class AppUtils public constructor() {

    @Throws(IOException::class)
    public abstract fun write(bytes: ByteArray?, offset: Int, length: Int)
}

fun ClassBasedDeclarationContainer.getJavaClass(): Class<*> = jClass

fun KClass<*>.toWrapperClass(): Class<*> {
    // This cast throws ClassCastException for any KClass that is not a ClassReference.
    val c = (this as ClassReference).jClass
    if (c.isPrimitive) {
        c.name.let { name ->
            when (name) {
                "int" -> return Int::class.javaObjectType
                "byte" -> return Byte::class.javaObjectType
                "char" -> return Char::class.javaObjectType
                "long" -> return Long::class.javaObjectType
                "void" -> return java.lang.Void::class.java
                "float" -> return Float::class.javaObjectType
                "boolean" -> return Boolean::class.javaObjectType
                "double" -> return Double::class.javaObjectType
                "short" -> return Short::class.javaObjectType
            }
        }
    }
    return c
}

/** Log a Firebase Messaging event with the analytics fields carried by the message. */
fun logToAnalytics(data: Bundle?, eventName: String) {
    try {
        FirebaseApp.getInstance()
    } catch (e: IllegalStateException) {
        Log.e("FirebaseMessaging", "Default FirebaseApp has not been initialized. Skip logging event to GA.")
        return
    }

    // A null bundle is treated as empty, so every optional field is skipped.
    val messageData = data ?: Bundle()
    val params = Bundle()

    messageData.getString("google.c.a.c_id")?.let { params.putString("_nmid", it) }
    messageData.getString("google.c.a.c_l")?.let { params.putString("_nmn", it) }
    val messageLabel = messageData.getString("google.c.a.m_l")
    if (!TextUtils.isEmpty(messageLabel)) params.putString("label", messageLabel)
    val messageChannel = messageData.getString("google.c.a.m_c")
    if (!TextUtils.isEmpty(messageChannel)) params.putString("message_channel", messageChannel)
    messageData.getString("from")
        ?.takeIf { it.startsWith("/topics/") }
        ?.let { params.putString("_nt", it) }
    // A non-numeric timestamp is logged and left out of the params. The event itself is still
    // logged.
    messageData.getString("google.c.a.ts")?.let {
        try {
            params.putInt("_nmt", it.toInt())
        } catch (e: NumberFormatException) {
            Log.w("FirebaseMessaging", "Error while parsing timestamp in GCM event", e)
        }
    }
    messageData.getString("google.c.a.udt")?.let {
        try {
            params.putInt("_ndt", it.toInt())
        } catch (e: NumberFormatException) {
            Log.w("FirebaseMessaging", "Error while parsing use_device_time in GCM event", e)
        }
    }
    val messageType = if (f0.i_2.k(messageData)) "display" else "data"
    if ("_nr" == eventName || "_nf" == eventName) {
        params.putString("_nmc", messageType)
    }
    if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
        Log.d("FirebaseMessaging", "Logging to scion event=$eventName scionPayload=$params")
    }

    val app = FirebaseApp.getInstance()
    if (app.get(s1.a_2::class.java) != null) {
        throw ClassCastException()
    }
    Log.w("FirebaseMessaging", "Unable to log event: analytics library is missing")
}

/**
 * Log the receipt of an FCM message and, when delivery metrics export is enabled,
 * send a delivery event for it through the transport factory.
 */
fun reportDelivery(intent: Intent?) {
    if (isFcmMessage(intent)) {
        logToAnalytics(intent?.extras, "_nr")
    }
    var priority = 0
    if (intent != null && "com.google.firebase.messaging.RECEIVE_DIRECT_BOOT" != intent.action &&
        isExportToBigQueryEnabled()
    ) {
        val transportFactory = FirebaseMessaging.transportFactory.get()
        if (transportFactory == null) {
            Log.e(
                "FirebaseMessaging",
                "TransportFactory is null. Skip exporting message delivery metrics to Big Query"
            )
            // Without a transport factory the delivery event is dropped, but the analytics log
            // above has already run.
            return
        }
        val extras = intent.extras ?: Bundle.EMPTY
        val ttlValue = extras.get("google.ttl")
        // TTL accepts an Int or a numeric string. Anything else, including a missing value,
        // becomes 0.
        val ttl = when (ttlValue) {
            is Int -> ttlValue
            is String -> try {
                ttlValue.toInt()
            } catch (e: NumberFormatException) {
                Log.w("FirebaseMessaging", "Invalid TTL: $ttlValue")
                0
            }
            else -> 0
        }
        var instanceId = extras.getString("google.to")
        if (TextUtils.isEmpty(instanceId)) {
            try {
                val app = FirebaseApp.getInstance()
                // Tasks.await blocks until the installation id is ready and throws
                // IllegalStateException if called on the main thread.
                instanceId = Tasks.await((app.get(FirebaseInstallationsApi::class.java) as FirebaseInstallations).id)
            } catch (e: ExecutionException) {
                throw RuntimeException(e)
            } catch (e: InterruptedException) {
                throw RuntimeException(e)
            }
        }
        val packageName = FirebaseApp.getInstance().applicationContext.packageName
        val messageType = if (f0.i_2.k(extras)) n2.b.DISPLAY_NOTIFICATION else n2.b.DATA_MESSAGE
        var deliveredPriority = extras.getString("google.delivered_priority")
        val priorityLevel: Int
        // A missing delivered priority plus a reduced-priority flag counts as normal, even if
        // "google.priority" says high.
        if (deliveredPriority == null && "1" == extras.getString("google.priority_reduced")) {
            priorityLevel = 2
        } else {
            if (deliveredPriority == null) {
                deliveredPriority = extras.getString("google.priority")
            }
            priorityLevel = if ("high" == deliveredPriority) {
                1
            } else if ("normal" != deliveredPriority) {
                0
            } else {
                2
            }
        }
        // Level 2 (normal) maps to 5, level 1 (high) maps to 10, and anything else keeps the
        // default 0.
        if (priorityLevel == 2) {
            priority = 5
        } else if (priorityLevel == 1) {
            priority = 10
        }
        val messageId = extras.getString("google.message_id") ?: extras.getString("message_id") ?: ""
        val topic = extras.getString("from")?.takeIf { it.startsWith("/topics/") } ?: ""
        val collapseKey = extras.getString("collapse_key") ?: ""
        val analyticsLabel = extras.getString("google.c.a.m_l") ?: ""
        val composerLabel = extras.getString("google.c.a.c_l") ?: ""
        // The project number is taken from the first source that parses: the sender id extra, then
        // the configured gcmSenderId, then the app id.
        val projectNumber: Long = run {
            if (extras.containsKey("google.c.sender.id")) {
                try {
                    return@run java.lang.Long.parseLong(extras.getString("google.c.sender.id"))
                } catch (e: NumberFormatException) {
                    Log.w("FirebaseMessaging", "error parsing project number", e)
                }
            }
            val options = FirebaseApp.getInstance().options
            val senderId = options.gcmSenderId
            if (senderId != null) {
                try {
                    return@run java.lang.Long.parseLong(senderId)
                } catch (e: NumberFormatException) {
                    Log.w("FirebaseMessaging", "error parsing sender ID", e)
                }
            }
            val appId = options.applicationId
            if (!appId.startsWith("1:")) {
                try {
                    java.lang.Long.parseLong(appId)
                } catch (e: NumberFormatException) {
                    Log.w("FirebaseMessaging", "error parsing app ID", e)
                    0L
                }
            } else {
                // The project number is the second part of an app id like "1:<number>:…".
                val parts = appId.split(":")
                if (parts.size >= 2 && parts[1].isNotEmpty()) {
                    try {
                        java.lang.Long.parseLong(parts[1])
                    } catch (e: NumberFormatException) {
                        Log.w("FirebaseMessaging", "error parsing app ID", e)
                        0L
                    }
                } else {
                    0L
                }
            }
        }
        // Negative numbers are reported as 0.
        val number = if (projectNumber > 0L) projectNumber else 0L
        val event = n2.d_2(
            number, messageId, instanceId, messageType, packageName, collapseKey, priority, ttl, topic,
            analyticsLabel, composerLabel,
        )
        try {
            val productId: Int = intent.getIntExtra("google.product_id", 111881503)
            val productData = g0.b(productId)
            val encoding = g0.c("proto")
            val transformer = h2.g_2(6)
            val factory = transportFactory as j0.p_2
            val supported = factory.a
            // An unsupported encoding throws IllegalArgumentException, which the catch below logs
            // instead of propagating.
            if (!supported.contains(encoding)) {
                throw IllegalArgumentException(
                    String.format(
                        "%s is not supported byt this factory. Supported encodings are: %s.",
                        encoding, supported
                    )
                )
            }
            val transport = a1.d_2(factory.b, encoding, transformer, factory.c, 8)
            transport.q(g0.a_2(n2.e_2(event), productData))
        } catch (e: RuntimeException) {
            Log.w("FirebaseMessaging", "Failed to send big query analytics payload.", e)
        }
    }
}

fun CoroutineContext.Element.findByKey(key: CoroutineContext.Key<*>): CoroutineContext.Element? =
    if (this.key == key) this else null

fun CoroutineContext.Element.findOrEmpty(key: CoroutineContext.Key<*>): CoroutineContext =
    if (this.key == key) EmptyCoroutineContext else this
