/*
 * Top-level helpers for a NAS-pairing app: matching URL origins against configured addresses,
 * draining the NAS event queue into notifications, reading length-framed fields from a Parcel,
 * rounding, Firebase messaging checks, small view builders and reflection helpers. parseOrigin
 * feeds matchesAnyAddress, and readFieldSize feeds skipField and every readParcel* helper. Those
 * Parcel helpers expect the Parcel to sit right after a field header. drainQueue reads and writes
 * a stored "cursor" preference, so successive calls pick up where the last one stopped. appContext
 * and cachedFlag are process-wide mutable slots that this file declares but never touches.
 */
@file:JvmName("AppUtils")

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

import app.util.CommonUtilsKt.getErrorMessage

import com.google.firebase.FirebaseApp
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

import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.net.URI
import java.util.Locale

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.ClassReference
import kotlin.reflect.KClass


// Pull the origin (scheme://host[:port]) out of a URL so we can match an address
// against the configured list. Only http and https origins are accepted.
fun parseOrigin(url: String): Triple<String, String, Int>? {
    // The input is trimmed before parsing, and any URI syntax error gives null rather than
    // throwing.
    val uri = try { URI(url.trim()) } catch (e: Exception) { return null }
    // Lowercasing with Locale.ROOT accepts "HTTPS" as well as "https". A missing scheme, as in a
    // relative URL, or any other scheme gives null.
    val scheme = uri.scheme?.lowercase(Locale.ROOT)
        ?.takeIf { it == "https" || it == "http" } ?: return null
    // Opaque or relative URIs have no authority, so they give null here.
    val authority = uri.rawAuthority ?: return null
    // The code takes group 1 as the host and group 2 as the port. An authority the pattern does
    // not find gives null.
    val match = ServerClient.hostPattern.find(authority) ?: return null
    val port = match.groupValues[2].toIntOrNull() ?: if (scheme == "https") 443 else 80
    // Lowercase + trim any trailing dot so a case-differing or dot-suffixed origin
    // still matches a configured address.
    val host = match.groupValues[1].lowercase(Locale.ROOT).trimEnd('.')
    // Triple compares structurally, so two origins match only when scheme, host and port are all
    // equal.
    return Triple(scheme, host, port)
}

/** True when [url] has the same origin as one of [addresses]. */
fun matchesAnyAddress(url: String, addresses: List<Address>): Boolean {
    // The url is parsed once, while each address is parsed on every call. An unparsable address
    // gives null and never equals a non-null origin, so it is passed over. An unparsable url or an
    // empty list gives false.
    val origin = parseOrigin(url)
    if (origin != null && addresses.isNotEmpty()) {
        for (address in addresses) {
            if (parseOrigin(address.url) == origin) {
                return true
            }
        }
    }
    return false
}

/**
 * Nullable and mutable at process level; it stays null until something assigns it.
 */
@JvmField
var appContext: Context? = null

/**
 * Nullable, so null can be told apart from both true and false.
 */
@JvmField
var cachedFlag: Boolean? = null

/**
 * In CoroutineContext.plus, elements of the argument replace same-key elements of the receiver, so
 * context wins over this element.
 */
fun CoroutineContext.Element.resolveContext(context: CoroutineContext): CoroutineContext = plus(context)

/**
 * On Android 11+, stop the window from fitting the system windows and let [root]
 * pad itself for the insets.
 */
fun applyWindowInsets(activity: ThemedActivity, root: FrameLayout) {
    // Below API 30 the window keeps its default inset handling. Fitting is disabled first so the
    // listener's padding is not applied twice.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
    InsetsCompat.disableFitSystemWindows(activity.window)
    root.setOnApplyWindowInsetsListener(InsetsPaddingListener())
}

/**
 * Drain new events from the NAS, hand each to the notification helper and store the
 * new cursor. Unpairs when the failure says the device is no longer paired.
 *
 * @param address an already-resolved address; null → resolve one now.
 * @return the number of events shown.
 */
fun drainQueue(context: Context, address: String? = null): Int {
    // With no stored pairing config the call returns 0 before any network work.
    // LiveNotifier.refresh runs before address resolution, whatever its outcome.
    val store = PairingStore(context)
    val prefs = store.pairingPrefs
    val pairing = store.loadConfig() ?: return 0
    LiveNotifier.refresh(context)
    // A passed-in address skips resolution. An UNPAIRED failure unpairs the device, and any other
    // failure just returns 0.
    val target = try {
        address ?: NasClient.resolveAddress(context, pairing)
    } catch (e: PairingException) {
        if (e.kind == PairingFailure.UNPAIRED) DeviceKeyManager.unpair(context, store)
        return 0
    } catch (e: Exception) { return 0 }
    return try {
        DeviceKeyManager.sendPushRegistration(context, store, pairing, target)
        // The stored cursor, or "" when none is saved, tells the NAS which events were already
        // delivered.
        val reply = NasClient.api.fetchEvents(
            target, pairing.buildAddressList(), pairing.token, prefs.getString("cursor", "") ?: "",
        )
        // Each received address list is saved with its signature before any event is shown.
        reply.lists.forEach { store.saveAddresses(it.list, it.signature) }
        var shown = 0
        // Only events whose notification call returns true are counted.
        reply.events.forEach {
            if (NotificationHelper.showEventNotification(context, store, pairing, target, it, "queue")) shown++
        }
        // The cursor is saved only after every event was handled. If showing one throws, the old
        // cursor stays and the next drain fetches the same events again.
        prefs.edit().putString("cursor", reply.cursor).apply()
        shown
    } catch (e: PairingException) {
        // An UNPAIRED failure here unpairs the same way as during resolution. Every other
        // exception yields 0.
        if (e.kind == PairingFailure.UNPAIRED) DeviceKeyManager.unpair(context, store)
        0
    } catch (e: Exception) { 0 }
}

// The size sits in the header's upper half unless that half is 0xffff, in which
// case it follows as its own int.
fun readFieldSize(parcel: Parcel, header: Int): Int {
    // Masking keeps the upper 16 bits. Header 0x00080003 gives size 8 and reads nothing more.
    // Header 0xFFFF0003 reads the next int, which moves the Parcel forward 4 bytes.
    if ((header and 0xffff.inv()) != -65536) {
        return (header shr 16) and 0xffff
    }
    return parcel.readInt()
}

/**
 * Rounds half away from zero: 2.5 becomes 3, and -2.5 becomes -3.0, which toInt truncates to -3.
 * Also, -2.4 becomes -2.9, which truncates to -2.
 */
fun roundFloat(f: Float): Int = (f + (if (f < 0.0f) -0.5f else 0.5f)).toInt()

/**
 * NaN throws, and values outside Int range clamp to its ends. Math.round rounds halves upward, so
 * -2.5 gives -2, unlike roundFloat.
 */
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
    return Math.round(d).toInt()
}

/**
 * A null intent or the direct-boot receive action gives false. Otherwise the result is true only
 * when the extra holds exactly the string "1".
 */
fun isFcmMessage(intent: Intent?): Boolean =
    if (intent != null && "com.google.firebase.messaging.RECEIVE_DIRECT_BOOT" != intent.action) {
        "1" == intent.extras?.getString("google.c.a.e")
    } else false

fun skipField(parcel: Parcel, header: Int) {
    // dataPosition is read after readFieldSize, so the 4 bytes of a long-form size are already
    // consumed and the jump lands at the end of the field body.
    val size = readFieldSize(parcel, header)
    parcel.setDataPosition(parcel.dataPosition() + size)
}

fun sumArray(array: IntArray): Int {
    // An empty array gives 0, and Int overflow wraps without error.
    var sum = 0
    for (element in array) {
        sum += element
    }
    return sum
}

fun bodyText(activity: IntentActivity, text: String): TextView {
    val view = TextView(activity)
    view.text = text
    // The size is in sp, so it follows the user's font scale. The 1.2 factor widens line spacing
    // by 20%.
    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
    view.setTextColor(view.context.getColor(R.color.ink))
    view.typeface = view.resources.getFont(R.font.geist_regular)
    view.setLineSpacing(0.0f, 1.2f)
    return view
}

fun describeError(activity: Activity, e: Throwable): String {
    // Pairing failures get their own message. For anything else the message, or the class's simple
    // name when it is null, is put into err_other.
    if (e is PairingException) {
        return getErrorMessage(activity, e)
    }
    val message = e.message
    return activity.getString(R.string.err_other, message ?: e.javaClass.simpleName)
}

fun addCentered(layout: LinearLayout, view: View, topMargin: Int) {
    // Width fills the layout and height wraps the content. topMargin is in pixels, so convert dp
    // values with dpToPx first.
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

fun checkToIndex(toIndex: Int, size: Int) {
    // Only the upper bound is checked, and toIndex equal to size passes because the end is
    // exclusive.
    if (toIndex > size) {
        throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}

fun readParcelBundle(parcel: Parcel, header: Int): Bundle? {
    // Size 0 marks an absent value and gives null without reading the body. Otherwise the position
    // is reset to start plus size, whatever the reader used. For example, start 100 and size 24
    // leave the Parcel at 124, aligned for the next field.
    val size = readFieldSize(parcel, header)
    val start = parcel.dataPosition()
    if (size == 0) {
        return null
    }
    val bundle = parcel.readBundle()
    parcel.setDataPosition(start + size)
    return bundle
}

fun readParcelable(parcel: Parcel, header: Int, creator: Parcelable.Creator<*>): Parcelable? {
    // Uses the same framing as readParcelBundle. If the creator returns something that is not a
    // Parcelable, the cast throws ClassCastException.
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
    // Uses the same framing as readParcelBundle, so size 0 gives null rather than an empty string.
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
    // Uses the same framing as readParcelBundle, so size 0 gives null rather than an empty array.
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
    // The isLoggable check runs before String.format, so nothing is formatted when debug logging
    // for this tag is off.
    val fullTag = "TRuntime.$tag"
    if (Log.isLoggable(fullTag, Log.DEBUG)) {
        Log.d(fullTag, String.format(format, arg))
    }
}

// A value stored in the messaging preferences wins over the manifest meta-data.
fun isExportToBigQueryEnabled(): Boolean {
    // getInstance throws IllegalStateException when no default FirebaseApp exists. In that case
    // the function logs and returns false.
    try {
        FirebaseApp.getInstance()
    } catch (e: IllegalStateException) {
        Log.i(
            "FirebaseMessaging",
            "FirebaseApp has not being initialized. Device might be in direct boot mode. Skip exporting delivery metrics to Big Query"
        )
        return false
    }
    val context = FirebaseApp.getInstance().applicationContext
    val prefs = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
    if (prefs.contains("export_to_big_query")) {
        return prefs.getBoolean("export_to_big_query", false)
    }
    try {
        val packageManager = context.packageManager
        if (packageManager != null) {
            // GET_META_DATA is needed for metaData to be filled in. An unknown package name is
            // caught below and ends in false.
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
    // The math runs in double and is narrowed to Float at the end, so (0,0) and (3,4) give 5.0.
    val dx = (x1 - x2).toDouble()
    val dy = (y1 - y2).toDouble()
    return Math.sqrt(dy * dy + dx * dx).toFloat()
}

fun distance(x1: Int, y1: Int, x2: Int, y2: Int): Float {
    // Each difference is taken in Int and then widened to double.
    val dx = (x1 - x2).toDouble()
    val dy = (y1 - y2).toDouble()
    return Math.sqrt(dy * dy + dx * dx).toFloat()
}

/**
 * The result is truncated, so 10dp at density 2.625 gives 26.25, which becomes 26.
 */
fun dpToPx(activity: IntentActivity, dp: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), activity.resources.displayMetrics).toInt()

fun logError(tag: String, message: String, e: Exception?) {
    // Uses the same prefixed tag as logDebug, and e may be null.
    val fullTag = "TRuntime.$tag"
    if (Log.isLoggable(fullTag, Log.ERROR)) {
        Log.e(fullTag, message, e)
    }
}

@Throws(
    ClassNotFoundException::class,
    IllegalAccessException::class,
    NoSuchMethodException::class,
    InvocationTargetException::class,
)
/**
 * From API 28 the public loader getter is used. Older versions call WebView's private static
 * getFactory and use the loader of the factory's class. Failures on that older path are wrapped in
 * RuntimeException, while failures in the final lookup propagate as declared.
 */
fun createWebViewProviderFactory(): InvocationHandler {
    val webViewClassLoader: ClassLoader?
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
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
        // If getFactory returned null, the !! throws NullPointerException.
        webViewClassLoader = factory!!.javaClass.classLoader
    }
    // The class is looked up without initializing it, and the static factory method's result must
    // be an InvocationHandler.
    return Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false, webViewClassLoader)
        .getDeclaredMethod("createWebViewProviderFactory").invoke(null) as InvocationHandler
}

/** Build an [Event] from a decoded JSON object, or null when id or type are unusable. */
fun parseEvent(fields: Map<*, *>): Event? {
    val id = fields["id"] as? String ?: return null
    val type = fields["type"] as? String ?: return null
    // The id must be 1 to 64 characters long, and the type must be one of Event.KINDS.
    if (!Event.KINDS.contains(type) || id.length == 0 || id.length > 64) {
        return null
    }
    // Numbers are read only as Double and truncated, so 1.5E9 becomes 1500000000L. A number of any
    // other type falls back to 0.
    val ts = (fields["ts"] as? Double)?.toLong() ?: 0L
    val hash = fields["hash"] as? String ?: ""
    val name = fields["name"] as? String ?: ""
    val label = fields["label"] as? String ?: ""
    val size = (fields["size"] as? Double)?.toLong() ?: 0L
    val title = fields["title"] as? String ?: ""
    val year = (fields["year"] as? Double)?.toInt() ?: 0
    // Only the Boolean true counts, so "true" as a string does not.
    val poster = fields["poster"] == true
    // Reads the "text" entry of a nested "detail" object. Any other shape gives "".
    val detail = (fields["detail"] as? Map<*, *>)?.get("text") as? String ?: ""
    var link = fields["link"] as? String ?: ""
    // Only a short relative link that matches the allowed pattern is kept.
    if (link.length == 0 ||
        (link.length > 2000 || link.startsWith("/") || link.contains("//") || !Event.SAFE_PATH.matches(link))
    ) {
        link = ""
    }
    return Event(id, type, ts, hash, name, label, size, title, year, poster, detail, link)
}

/** The failure that a NAS error reply's reason names; a reason it does not know is REFUSED. */
fun resultFor(status: Int, reason: String): PairingFailure = when (reason) {
    "code" -> PairingFailure.WRONG_CODE
    "unpaired" -> PairingFailure.UNPAIRED
    "limited" -> PairingFailure.LIMITED
    "nas_down" -> PairingFailure.NAS_DOWN
    "lan" -> PairingFailure.LAN
    else -> PairingFailure.REFUSED
}

fun ClassBasedDeclarationContainer.getJavaClass(): Class<*> = jClass

fun KClass<*>.toWrapperClass(): Class<*> {
    // A KClass that is not a ClassReference makes this cast throw ClassCastException.
    val c = (this as ClassReference).jClass
    // Primitive classes map to their boxed types, so Int::class gives java.lang.Integer and void
    // gives Void. Non-primitive classes are returned unchanged.
    if (c.isPrimitive) {
        c.name.let { name ->
            when (name) {
                "int" -> return Int::class.javaObjectType
                "byte" -> return Byte::class.javaObjectType
                "char" -> return Char::class.javaObjectType
                "long" -> return Long::class.javaObjectType
                "void" -> return Void::class.java
                "float" -> return Float::class.javaObjectType
                "boolean" -> return Boolean::class.javaObjectType
                "double" -> return Double::class.javaObjectType
                "short" -> return Short::class.javaObjectType
            }
        }
    }
    return c
}

/**
 * For a single element, lookup succeeds only when its key equals the one asked for.
 */
fun CoroutineContext.Element.findByKey(key: CoroutineContext.Key<*>): CoroutineContext.Element? =
    if (this.key == key) this else null

/**
 * Removing the element's own key leaves the empty context. Any other key leaves it unchanged.
 */
fun CoroutineContext.Element.findOrEmpty(key: CoroutineContext.Key<*>): CoroutineContext =
    if (this.key == key) EmptyCoroutineContext else this
