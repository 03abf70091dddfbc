/*
 * Shows the paired server's web panel in a WebView, with a ConnectionPanel cover laid over it
 * while a connection is being set up or has failed. onCreate loads the pairing from PairingStore,
 * builds the view tree, configures the WebView and network callback, then calls showPage, which
 * runs ConnectTask on a background thread. A full connect is tracked by walkJob and
 * requestCounter, and a quiet refresh by pendingJob. The WebView clients send every navigation
 * through shouldOverride and dispatch, accept only pinned certificates and remember the last panel
 * page. While the activity is resumed, tick polls events and live state every 15 seconds.
 */
package com.telsavex.rtorrent16

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.ClientCertRequest
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebChromeClient.CustomViewCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebView.WebViewTransport
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.webkit.ScriptHandler
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import app.relaunchStamp
import app.util.CommonUtilsKt
import app.ixrilin.Address
import app.ixrilin.AddressUtil
import app.ixrilin.ColorUtil
import app.ixrilin.DonationLinks
import app.ixrilin.EntryPoint
import app.ixrilin.Action as InboxStep
import app.ixrilin.LiveAnswer
import app.ixrilin.PairingException
import app.ixrilin.PairingFailure
import app.ixrilin.RefreshMode
import app.util2.describeError
import app.util2.matchesAnyAddress
import app.ui.NetworkWatcher
import app.live.LiveNotifier
import connectivity.NetworkStatus
import java.io.ByteArrayInputStream
import java.security.KeyStore
import kotlin.concurrent.thread

class PanelActivity : ThemedActivity() {

    /**
     * The view fields are assigned in onCreate only after a pairing is found. When there is no
     * pairing, onCreate returns before they are set, which is why onDestroy and some callbacks
     * check isInitialized.
     */
    lateinit var root: FrameLayout
    lateinit var web: WebView
    lateinit var cover: ConnectionPanel
    lateinit var store: PairingStore

    @JvmField
    var pairing: Pairing? = null
    @JvmField
    var url: String? = null

    @JvmField
    var replyProxy: JavaScriptReplyProxy? = null
    @JvmField
    var pageToken = ""
    @JvmField
    var lastSignOutAt = 0L

    /**
     * Holds at most one pending file-chooser answer. Each callback must be answered exactly once,
     * either with URIs or with null.
     */
    var fileCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Consumed once by the REQUEST_EXPORT result, which passes both strings to DownloadTask
     * whether or not a target was chosen.
     */
    @JvmField
    var pendingFile: Pair<String, String>? = null
    var customView: View? = null
    var customViewCallback: CustomViewCallback? = null
    var backListener: OnBackInvokedCallback? = null
    /**
     * Job of the full connect started by showPage. While it is non-null, isPanelReady is false and
     * onPageFinished keeps the cover up.
     */
    @JvmField
    var walkJob: ShutdownHandler? = null
    /**
     * Job of a quiet refresh started by applyMode. A new full connect cancels and clears it.
     */
    @JvmField
    var pendingJob: ShutdownHandler? = null
    /**
     * Generation number handed to each ConnectTask. showPage and cancelWalk both raise it, so a
     * task started earlier holds a number that no longer equals the current one.
     */
    @JvmField
    var requestCounter = 0

    /**
     * Stamped when each full connect or quiet refresh starts.
     */
    @JvmField
    var sessionTime = 0L
    /**
     * Set by loadDocStart to the add URL being loaded. It is cleared when a finished page is
     * reported as handled by SharedLists, or when a main-frame load fails.
     */
    var navigatedUrl: String? = null
    var scriptHandle: ScriptHandler? = null
    /**
     * Read by applyInset and written into the page as CSS pixels.
     */
    @JvmField
    var bottomInset = 0f
    @JvmField
    var darkMode = false

    /**
     * Registered as PushState.pendingAction in onCreate. onDestroy clears it only if it is still
     * this instance's value.
     */
    val panelAction = PanelAction(this, 0)

    val networkWatcher = NetworkWatcher().apply { listener = PanelAction(this@PanelActivity, 1) }

    /**
     * Each of the three events ignores its arguments and recomputes the whole service state, so
     * networkWatcher always gets a fresh reading rather than a change for a single network.
     */
    val netCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            networkWatcher.update(NetworkStatus.serviceState(this@PanelActivity))
        }

        override fun onCapabilitiesChanged(
            network: Network,
            caps: NetworkCapabilities,
        ) {
            networkWatcher.update(NetworkStatus.serviceState(this@PanelActivity))
        }

        override fun onLost(network: Network) {
            networkWatcher.update(NetworkStatus.serviceState(this@PanelActivity))
        }
    }

    val handler = Handler(Looper.getMainLooper())
    /**
     * Every 15 seconds, if a base URL is known, a new thread polls events and then calls fetchLive
     * with isRelaunch true. When url is null, the tick only reschedules itself.
     */
    val tick = object : Runnable {
        override fun run() {
            url?.let { base ->
                thread {
                    EventsJob.poll(this@PanelActivity, base)
                    fetchLive(base, true)
                }
            }
            // Reposting from inside run keeps the cycle going. Only onPause's removeCallbacks
            // stops it, and onResume starts it again.
            handler.postDelayed(this, 15_000L)
        }
    }

    /**
     * Handles the buttons on the ConnectionPanel cover.
     */
    inner class CoverActions : CoverCallbacks {
        override fun retry() = showPage(false)

        /**
         * Stops the running connect without starting another one. The cover then shows a failure
         * state with no message.
         */
        override fun cancelWalk() {
            walkJob?.cancel()
            walkJob = null
            requestCounter++
            cover.showFailure(null)
            updateBackCallback()
        }

        override fun pairAnew() {
            startActivity(Intent(this@PanelActivity, PairActivity::class.java).putExtra("again", true))
        }

        override fun close() = finish()

        /**
         * Asks for confirmation and names the host. On confirm, the cover goes BUSY and a
         * background thread tries to tell the server, then always drops the local pairing and
         * device key before clearing cookies and returning to pairing.
         */
        override fun unpair() {
            val pair = pairing ?: return
            AlertDialog.Builder(this@PanelActivity)
                .setMessage(getString(R.string.unpair_ask, pair.resolveHost()))
                .setPositiveButton(R.string.unpair) { _, _ ->
                    cover.state = ConnectionState.BUSY
                    cover.rebuild()
                    thread {
                        val pairingStore = store
                        try {
                            // Prefers the session base URL and falls back to the first stored
                            // address. If there are no addresses, first() throws and the catch
                            // skips the server call.
                            val address = NasClient.getSessionBaseUrl(this@PanelActivity, pair)
                                ?: (pair.addresses.first() as Address).url
                            // Sends an empty body. Any failure is swallowed, so a local unpair
                            // still happens when the server cannot be reached.
                            NasClient.api.executeRequest(
                                address,
                                "api/public/app/unpair",
                                pair.buildAddressList(),
                                pair.token,
                                ByteArray(0),
                                "application/json",
                            )
                        } catch (e: Exception) {
                        }
                        DeviceKeyManager.unpair(this@PanelActivity, pairingStore)
                        try {
                            // The AndroidKeyStore must be loaded with a null parameter before
                            // entries can be deleted. Failures are ignored.
                            val keyStore = KeyStore.getInstance("AndroidKeyStore")
                            keyStore.load(null)
                            keyStore.deleteEntry("rt16-device")
                        } catch (e: Exception) {
                        }
                        // Cookie removal and openPair run on the UI thread. openPair finishes this
                        // activity.
                        runOnUiThread {
                            CookieManager.getInstance().removeAllCookies(null)
                            openPair(null, offerWelcome = false)
                        }
                    }
                }
                .setNegativeButton(R.string.keep, null)
                .show()
        }
    }

    inner class Client : WebViewClient() {
        /**
         * Returns true when dispatch handled the URL outside the WebView. Panel URLs give false,
         * so the WebView loads them itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val target = request.url.toString()
            return shouldOverride(this@PanelActivity, target)
        }

        /**
         * Runs for subresources and frames as well as top-level loads, and is called off the UI
         * thread. A payment URL that is not on a panel address gets an empty 403 response instead
         * of a network fetch.
         */
        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            val target = request.url.toString()
            if (!matchesAnyAddress(target, addressList()) && DonationLinks.isPaymentUrl(target)) {
                val stream = ByteArrayInputStream(ByteArray(0))
                return WebResourceResponse("text/plain", "utf-8", 403, "Forbidden", emptyMap(), stream)
            }
            return null
        }

        override fun onPageStarted(view: WebView, target: String, icon: Bitmap?) {
            // Clears the reply proxy at every page start, so one kept from the previous document
            // is never reused.
            replyProxy = null
        }

        override fun onPageCommitVisible(view: WebView, target: String) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!this@PanelActivity::web.isInitialized) return
                // Asks the page whether it defines a non-empty --safe-b. The answer goes to
                // DarkModeCallback; it runs both at commit and at finish.
                web.evaluateJavascript(
                    "!!document.documentElement&&getComputedStyle(document.documentElement).getPropertyValue('--safe-b').trim()!==''",
                    DarkModeCallback(this@PanelActivity),
                )
            }
        }

        override fun onPageFinished(view: WebView, target: String) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && this@PanelActivity::web.isInitialized) {
                web.evaluateJavascript(
                    "!!document.documentElement&&getComputedStyle(document.documentElement).getPropertyValue('--safe-b').trim()!==''",
                    DarkModeCallback(this@PanelActivity),
                )
            }
            // A pending add navigation is cleared only once SharedLists confirms that this
            // finished URL was handled.
            if (navigatedUrl != null) {
                val handled = synchronized(SharedLists.INSTANCE) { SharedLists.store.handled(target) }
                if (handled) navigatedUrl = null
            }
            // Hides the cover only when no full connect is running and the cover is neither FAILED
            // nor BUSY, so a page finishing mid-connect does not reveal it early.
            if (walkJob == null && cover.state != ConnectionState.FAILED && cover.state != ConnectionState.BUSY) {
                cover.root.visibility = View.GONE
            }
            updateBackCallback()
        }

        /**
         * Returning true keeps the app process alive. Views other than the main WebView are just
         * ignored. For the main one, it is removed and destroyed and the activity is recreated,
         * which rebuilds everything in onCreate.
         */
        override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
            if (view !== web) return true
            root.removeView(web)
            web.destroy()
            recreate()
            return true
        }

        override fun onReceivedClientCertRequest(view: WebView, request: ClientCertRequest) {
            // Client certificates are never offered. Every such request is declined.
            request.cancel()
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (request.isForMainFrame) navigatedUrl = null
        }

        /**
         * Accepts a certificate only when the Base64 SHA-256 of its DER bytes is in the pairing's
         * pin list. A missing certificate, pairing or pin list leads to cancel and a certificate
         * error on the cover.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            val certificate = derOf(error.certificate)
            if (certificate != null) {
                val pair = pairing
                if (pair != null) {
                    val pins = pair.buildAddressList().pins
                    if (pins != null && pins.contains(AddressUtil.sha256Base64(certificate))) {
                        handler.proceed()
                        return
                    }
                }
            }
            handler.cancel()
            cover.showFailure(getString(R.string.err_certificate))
            updateBackCallback()
        }

        override fun doUpdateVisitedHistory(view: WebView, target: String, isReload: Boolean) {
            updateBackCallback()
            val base = url ?: return
            // Remember the panel page to reopen later, skipping add/api routes and sign-in redirects
            var place: String? = null
            if (target.startsWith(base)) {
                val rest = target.substring(base.length)
                // Tails longer than 8192 UTF-8 bytes are never stored.
                if (rest.toByteArray(Charsets.UTF_8).size <= 8192) {
                    val path = rest.substringBefore('?').substringBefore('#')
                    if (path != "add" && !path.startsWith("add/") && !path.startsWith("api/")) {
                        val query = if (rest.contains('?')) rest.substringAfter('?').substringBefore('#') else ""
                        // An empty query yields the single key "", which matches neither excluded
                        // name.
                        val keys = query.split('&').map { it.substringBefore('=') }
                        if (!keys.contains("signin") && !keys.contains("next")) {
                            place = rest
                        }
                    }
                }
            }
            // Writes only when the value changed, which avoids a preferences write on every
            // history update.
            if (place != null && place != store.prefs.getString("place", null)) {
                store.prefs.edit().putString("place", place).apply()
            }
        }
    }

    inner class Chrome : WebChromeClient() {
        /**
         * The popup WebView is never added to the layout and only catches the first navigation.
         * That URL goes through shouldOverride; if the WebView should load it, the main WebView
         * loads it instead, and the popup is destroyed.
         */
        override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, msg: Message): Boolean {
            val popup = WebView(this@PanelActivity)
            popup.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(popupView: WebView, request: WebResourceRequest): Boolean {
                    val target = request.url.toString()
                    if (!shouldOverride(this@PanelActivity, target)) web.loadUrl(target)
                    popupView.destroy()
                    return true
                }

                override fun onRenderProcessGone(popupView: WebView, detail: RenderProcessGoneDetail): Boolean {
                    popupView.destroy()
                    return true
                }
            }
            (msg.obj as WebViewTransport).webView = popup
            msg.sendToTarget()
            return true
        }

        /**
         * Covers the whole root with the full-screen view, removing any earlier one first.
         */
        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            customView?.let { root.removeView(it) }
            customView = view
            customViewCallback = callback
            root.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            updateBackCallback()
        }

        override fun onHideCustomView() {
            customView?.let { root.removeView(it) }
            customView = null
            customViewCallback = null
            updateBackCallback()
        }

        override fun onShowFileChooser(view: WebView, callback: ValueCallback<Array<Uri>>, params: FileChooserParams): Boolean {
            // An earlier unanswered chooser is cancelled with null before the new callback
            // replaces it.
            fileCallback?.onReceiveValue(null)
            fileCallback = callback
            return try {
                startActivityForResult(params.createIntent(), REQUEST_FILE_PICK)
                true
            } catch (e: ActivityNotFoundException) {
                fileCallback = null
                false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied before any views are created.
        NasClient.applyLanguage(this)

        store = PairingStore(this)
        val pair = store.loadConfig()
        pairing = pair
        // Without a pairing, the pairing screen opens (offering welcome on first run) and onCreate
        // returns before root, web and cover exist.
        if (pair == null) {
            openPair(null, offerWelcome = true)
            return
        }
        SharedLists.panelOpen = true
        val remote = pair.remote
        if (remote != null) PushState.instance.getServer(this)
        PushState.pendingAction = panelAction
        val dark = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        // The last bar colour saved by applyColour is used. The default is black in night mode and
        // 0xFFFAFAFA otherwise.
        val stored = getSharedPreferences("bars", Context.MODE_PRIVATE).getInt("colour", if (dark) Color.BLACK else 0xFFFAFAFA.toInt())

        root = FrameLayout(this)
        web = WebView(this).apply { setBackgroundColor(stored) }
        root.addView(web, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        cover = ConnectionPanel(this, CoverActions()).also { root.addView(it.root, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)) }
        setContentView(root)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            InsetsCompat.disableFitSystemWindows(window)
            root.setOnApplyWindowInsetsListener(PanelInsetsListener(this))
        }
        applyColour(stored)

        // The panel needs scripts and DOM storage. File and content access and mixed content are
        // off. Multiple windows are on so that onCreateWindow fires, but scripts cannot open
        // windows without a gesture.
        web.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = false
            allowContentAccess = false
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            setSupportMultipleWindows(true)
            javaScriptCanOpenWindowsAutomatically = false
            mediaPlaybackRequiresUserGesture = true
        }
        CookieManager.getInstance().setAcceptCookie(true)
        web.webViewClient = Client()
        web.webChromeClient = Chrome()
        web.setDownloadListener(DownloadStartListener(this, 1))
        // Runs after the clients are set. Both the message listener and the start script are
        // limited to the origins in addressSet.
        registerScripts()
        networkWatcher.update(NetworkStatus.serviceState(this))
        try {
            // Registration failures are ignored. onDestroy's unregister is wrapped the same way.
            getSystemService(ConnectivityManager::class.java).registerDefaultNetworkCallback(netCallback)
        } catch (e: Exception) {
        }
        showPage(false)
    }

    /**
     * Cancels any full connect and quiet refresh, then creates a new job and generation. For
     * example, a counter of 3 becomes 4. The cover resets to CONNECTING with the host name, and
     * walk adds a setting-up message.
     */
    fun showPage(walk: Boolean) {
        val pair = pairing ?: return
        walkJob?.cancel()
        pendingJob?.cancel()
        pendingJob = null
        val job = ShutdownHandler()
        walkJob = job
        val generation = ++requestCounter
        sessionTime = System.currentTimeMillis()
        // Snapshot the latest reading as baseline under the watcher's lock, which also guards timer.
        synchronized(networkWatcher) { networkWatcher.latest?.let { networkWatcher.baseline = it } }

        val message = if (walk) getString(R.string.setting_up) else null
        cover.state = ConnectionState.CONNECTING
        cover.hostName = pair.resolveHost()
        cover.walkEntries = emptyList()
        cover.errorMessage = message
        cover.root.visibility = View.VISIBLE
        cover.rebuild()
        updateBackCallback()

        // ConnectTask gets the job and generation, which later calls can supersede through cancel
        // and requestCounter.
        thread { ConnectTask(this, pair, job, generation).invoke() }
    }

    /**
     * Called on a background thread. With isRelaunch true it continues only for the first call
     * after a relaunch and only when no live answer is stored, so later ticks return at once.
     */
    fun fetchLive(base: String, isRelaunch: Boolean) {
        val relaunched: Boolean
        // relaunchStamp is consumed on first read, so only one call after a relaunch sees relaunched
        // true.
        if (relaunchStamp == 0L) {
            relaunched = false
        } else {
            relaunchStamp = 0L
            relaunched = true
        }
        if (isRelaunch) {
            if (!relaunched) return
            if (store.prefs.getString("liveAnswer", "").orEmpty().isNotEmpty()) return
        }
        // Reloads the pairing from the store rather than using the pairing field.
        val pair = store.loadConfig()
        val answer: LiveAnswer? = if (pair != null) {
            try {
                // Stores the on flag and updates LiveNotifier. Any failure makes the answer null
                // and skips the prompt.
                val fetched = NasClient.api.fetchLive(base, pair.buildAddressList(), pair.token)
                store.prefs.edit().putBoolean("liveOn", fetched.on).apply()
                LiveNotifier.INSTANCE.update(this, pair, base, fetched)
                fetched
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
        if (answer != null) {
            // ActivityTask 1 runs on the UI thread only when no answer is stored yet, the server
            // allows live mode, it is off, and this is a relaunch or the answer has a state.
            if (store.prefs.getString("liveAnswer", "").orEmpty().isEmpty() &&
                answer.allowed && !answer.on && (relaunched || answer.state != null)
            ) {
                runOnUiThread(ActivityTask(this, 1))
            }
        }
    }

    fun tryRecent(requestId: Int): Boolean {
        val pairedAt = store.prefs.getLong("pairedAt", 0L)
        val elapsed = System.currentTimeMillis() - pairedAt
        // The window is about 18 seconds after pairing. If paired 5 seconds ago, 5000 + 2000 <
        // 20000 gives a 2-second delay. At 19 seconds, 21000 fails. A zero stamp or a clock moved
        // backwards also returns false.
        val delay: Long? = if (pairedAt > 0L && elapsed >= 0L && elapsed + 2_000L < 20_000L) 2_000L else null
        if (delay == null) return false
        cover.state = ConnectionState.CONNECTING
        cover.hostName = pairing?.resolveHost() ?: ""
        cover.walkEntries = emptyList()
        cover.errorMessage = getString(R.string.setting_up)
        cover.root.visibility = View.VISIBLE
        cover.rebuild()
        // The delayed action carries requestId, so it can be matched after 2 seconds.
        cover.root.postDelayed(DelayedPanelAction(requestId, this, 1), delay)
        return true
    }

    fun isPanelReady() = url != null && !cover.isVisible() && walkJob == null

    /**
     * QUIET needs a pairing and a loaded URL, and does nothing while either job exists. It reloads
     * through PairingWorker without showing the cover. AFRESH starts a full connect.
     */
    fun applyMode(mode: RefreshMode) {
        when (mode) {
            RefreshMode.NOTHING -> {}
            RefreshMode.QUIET -> {
                val pair = pairing ?: return
                val current = url ?: return
                if (walkJob != null || pendingJob != null) return
                val job = ShutdownHandler()
                pendingJob = job
                sessionTime = System.currentTimeMillis()
                synchronized(networkWatcher) { networkWatcher.latest?.let { networkWatcher.baseline = it } }
                thread { PairingWorker(this, pair, job, current).invoke() }
            }
            RefreshMode.AFRESH -> showPage(false)
        }
    }

    /**
     * UNPAIRED drops the local pairing and returns to pairing with a note. UNREACHABLE shows a
     * hint that depends on Android Q or later. Anything else is described by describeError.
     */
    fun handleError(ex: Exception) {
        if ((ex as? PairingException)?.kind == PairingFailure.UNPAIRED) {
            DeviceKeyManager.unpair(this, store)
            openPair(getString(R.string.err_unpaired), offerWelcome = false)
            return
        }
        val showUnreachable = (ex as? PairingException)?.kind == PairingFailure.UNREACHABLE
        val info = if (showUnreachable) {
            getString(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) R.string.cant_reach_hint else R.string.cant_reach_hint_old_android)
        } else {
            describeError(this, ex)
        }
        cover.showFailure(info)
        updateBackCallback()
    }

    /**
     * On Android 13 and later, a back callback is registered only while the cover is hidden and
     * there is a custom view or web history. Otherwise it is unregistered so that system back
     * leaves the activity. Callers invoke this after each change to these conditions.
     */
    fun updateBackCallback() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val canGoBack = !cover.isVisible() && (customView != null || web.canGoBack())
        val dispatcher = onBackInvokedDispatcher
        if (canGoBack && backListener == null) {
            val callback = OnBackInvokedCallback { goBackOrHide() }
            dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback)
            backListener = callback
            return
        }
        if (!canGoBack) {
            backListener?.let {
                dispatcher.unregisterOnBackInvokedCallback(it)
                backListener = null
            }
        }
    }

    /**
     * The order is: cover blocks back, then a full-screen view is hidden through its callback
     * (which reaches onHideCustomView), then web history. False lets the caller fall through.
     */
    fun goBackOrHide(): Boolean {
        if (cover.isVisible()) return false
        customView?.let {
            customViewCallback?.onCustomViewHidden()
            return true
        }
        if (web.canGoBack()) {
            web.goBack()
            return true
        }
        return false
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!goBackOrHide()) super.onBackPressed()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_FILE_PICK -> {
                fileCallback?.let { callback ->
                    fileCallback = null
                    val items = if (resultCode == Activity.RESULT_OK && data != null) {
                        // Multiple picks arrive in clipData. For example, three files give three
                        // URIs. A single pick arrives in data, and a cancel sends null.
                        data.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } }
                            ?: data.data?.let { listOf(it) }.orEmpty()
                    } else null
                    callback.onReceiveValue(items?.toTypedArray())
                }
            }

            REQUEST_EXPORT -> {
                // Cleared even when the picker was cancelled, so a later result cannot reuse it.
                val pending = pendingFile ?: return
                pendingFile = null
                val target = data?.data
                if (resultCode != Activity.RESULT_OK || target == null) return
                val pair = pairing ?: return
                thread(block = DownloadTask(pending.first, this, pair, target, pending.second))
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A "path" extra is appended to the loaded base URL. It is ignored until a URL is known.
        val path = intent.getStringExtra("path").orEmpty()
        val current = url
        if (current != null && path.isNotEmpty()) web.loadUrl(current + path)
        // SharedLists.INSTANCE is the lock for the shared files and links lists.
        val inboxEmpty = synchronized(SharedLists.INSTANCE) {
            val lists = SharedLists.store
            lists.files.isEmpty() && lists.links.isEmpty()
        }
        if (inboxEmpty) return
        val ready = isPanelReady()
        val walking = walkJob != null
        val failed = cover.isVisible() && cover.state == ConnectionState.FAILED
        // Queued items are added at once when the panel is ready. A failed cover with no connect
        // running gets a fresh connect. In every other case nothing happens here.
        val action = if (ready) {
            InboxStep.ADD
        } else if (failed && !walking) {
            InboxStep.WALK
        } else {
            InboxStep.WAIT
        }
        when (action) {
            InboxStep.ADD -> loadDocStart()
            InboxStep.WALK -> showPage(false)
            InboxStep.WAIT -> {}
        }
    }

    override fun onPause() {
        handler.removeCallbacks(tick)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The first tick comes 15 seconds after resuming, not immediately.
        handler.postDelayed(tick, 15_000L)
    }

    override fun onDestroy() {
        walkJob?.cancel()
        // The watcher's timer is cancelled under the same lock that showPage uses for the
        // baseline.
        synchronized(networkWatcher) {
            networkWatcher.timer?.cancel()
            networkWatcher.timer = null
        }
        try {
            getSystemService(ConnectivityManager::class.java).unregisterNetworkCallback(netCallback)
        } catch (e: Exception) {
        }
        // Clears the global action only if it still points to this instance, leaving a newer
        // activity's action in place.
        if (PushState.pendingAction === panelAction) PushState.pendingAction = null
        // When there is no pairing, web was never set, so panelOpen stays as openPair left it. A
        // WebView already removed after a render crash is not destroyed twice.
        if (::web.isInitialized) {
            SharedLists.panelOpen = false
            if (web.parent != null) web.destroy()
        }
        super.onDestroy()
    }

    /**
     * PANEL returns false so the WebView loads the URL. ADD queues the target as a link and opens
     * the add page. BROWSER opens an external browsable handler and ignores a missing one. NOWHERE
     * swallows the URL.
     */
    fun dispatch(kind: EntryPoint, target: String): Boolean = when (kind) {
        EntryPoint.PANEL -> false
        EntryPoint.ADD -> {
            SharedLists.INSTANCE.mergeEntries(emptyList<Any>(), listOf(target))
            loadDocStart()
            true
        }
        EntryPoint.BROWSER -> {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(target)).addCategory(Intent.CATEGORY_BROWSABLE))
            } catch (e: ActivityNotFoundException) {
            }
            true
        }
        EntryPoint.NOWHERE -> true
        else -> false
    }

    /**
     * Does nothing without a loaded URL or with an empty inbox. Otherwise it builds the add URL
     * from the queued links, hides the cover and loads it, recording navigatedUrl.
     */
    fun loadDocStart() {
        val current = url ?: return
        val lists = SharedLists.store
        val pending: String? = synchronized(SharedLists.INSTANCE) {
            if (lists.files.isEmpty() && lists.links.isEmpty()) {
                null
            } else {
                ColorUtil.buildAddUrl(current, lists.links)
            }
        }
        if (pending == null) return
        val noFiles = synchronized(SharedLists.INSTANCE) { lists.files.isEmpty() }
        // Without document-start scripts the page cannot pick up files itself, so upload them here
        if (!noFiles && !WebViewFeature.isFeatureSupported("DOCUMENT_START_SCRIPT")) {
            val pair = pairing ?: return
            val items = synchronized(SharedLists.INSTANCE) {
                val copy = ArrayList(lists.files)
                lists.files.clear()
                copy
            }
            thread { BackgroundTask2(this, pair, items).invoke() }
        }
        cover.root.visibility = View.GONE
        navigatedUrl = pending
        web.loadUrl(pending)
    }

    /**
     * Removing before adding keeps repeated calls from stacking duplicate listeners or scripts.
     */
    fun registerScripts() {
        if (WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
            WebViewCompat.removeWebMessageListener(web, "rt16app")
            WebViewCompat.addWebMessageListener(web, "rt16app", addressSet(), WebMessageHandler(this))
        }
        if (WebViewFeature.isFeatureSupported("DOCUMENT_START_SCRIPT")) {
            scriptHandle?.remove()
            scriptHandle = WebViewCompat.addDocumentStartJavaScript(web, ColorUtil.pageScript.value as String, addressSet())
        }
    }

    fun addressSet(): Set<String> = addressList().map { address ->
        AddressUtil.originOf(address.url)
    }.toSet()

    /**
     * Paired addresses plus the push server's local URL, when there is one, with a trailing slash
     * added.
     */
    fun addressList(): ArrayList<Address> {
        val paired: List<Address> = pairing?.addresses?.filterIsInstance<Address>() ?: emptyList()
        val relayUrl = PushState.server?.localUrl()
        val relay: List<Address> = if (relayUrl != null) listOf(Address("$relayUrl/", "")) else emptyList()
        return ArrayList(paired + relay)
    }

    /**
     * Saves the colour under "bars", so the next onCreate starts with the same background.
     */
    fun applyColour(colour: Int) {
        CommonUtilsKt.setWindowColors(this, root, colour)
        web.setBackgroundColor(colour)
        cover.accentColor = colour
        cover.root.setBackgroundColor(colour)
        cover.rebuild()
        getSharedPreferences("bars", Context.MODE_PRIVATE).edit().putInt("colour", colour).apply()
    }

    fun applyInset() {
        if (!::web.isInitialized) return
        // bottomInset is written as a CSS pixel value into --rt16-inset-b.
        val value = "${bottomInset}px"
        web.evaluateJavascript(
            "document.documentElement&&document.documentElement.style.setProperty('--rt16-inset-b','$value')",
            null,
        )
    }

    fun openPair(note: String?, offerWelcome: Boolean) {
        SharedLists.panelOpen = false
        val pairIntent = Intent(this, PairActivity::class.java)
        if (note != null) pairIntent.putExtra("note", note)
        // commit writes welcome_seen synchronously before the activities start. In the started
        // stack the welcome screen is on top, so backing out of it reaches pairing.
        if (offerWelcome && !getSharedPreferences("look", Context.MODE_PRIVATE).getBoolean("welcome_seen", false)) {
            getSharedPreferences("look", Context.MODE_PRIVATE).edit().putBoolean("welcome_seen", true).commit()
            startActivities(arrayOf(pairIntent, Intent(this, WelcomeActivity::class.java)))
        } else {
            startActivity(pairIntent)
        }
        finish()
    }

    companion object {
        private const val REQUEST_FILE_PICK = 11
        private const val REQUEST_EXPORT = 12

        @JvmStatic
        fun shouldOverride(activity: PanelActivity, target: String): Boolean {
            if (activity.pairing == null) return true
            val panelUrls = activity.addressList()
            val entry = if (matchesAnyAddress(target, panelUrls)) {
                EntryPoint.PANEL
            } else if (DonationLinks.isPaymentUrl(target)) {
                EntryPoint.NOWHERE
            } else if (target.startsWith("magnet:", ignoreCase = true)) {
                EntryPoint.ADD
            } else {
                EntryPoint.BROWSER
            }
            return activity.dispatch(entry, target)
        }

        /**
         * From Android Q, the X.509 encoding is read directly. Otherwise the DER bytes come from
         * the saved-state bundle. The result is null when neither yields bytes.
         */
        fun derOf(certificate: SslCertificate?): ByteArray? {
            if (certificate == null) return null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                certificate.x509Certificate?.let { return it.encoded }
            }
            return SslCertificate.saveState(certificate)?.getByteArray("x509-certificate")
        }
    }
}
