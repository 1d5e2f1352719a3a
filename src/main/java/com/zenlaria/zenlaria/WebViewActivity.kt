/*
 * Hosts the site in a WebView and decides, link by link, whether navigation stays inside it or
 * goes out to a custom tab, mail app or other intent, using a host whitelist fetched at start-up.
 * A token kept in AppPreferences drives the page's Piano login: the sign-in launcher stores it,
 * and onPageUrlChanged injects or clears it when the cookie domain changes. Page scripts call in
 * through the JavaScript interface methods, which post view work to the UI thread.
 * launchFileChooser and onActivityResult together hand picked or captured images back to
 * filePathCallback.
 */
package com.zenlaria.zenlaria

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.appsflyer.AppsFlyerLib
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

import core.AppPreferences
import core.BaseActivity
import core.CookieUtils
import core.R
import core.WebViewUtils

import domain.GetWhitelistedUrlsUseCase

import io.piano.android.id.SignInClient
import io.piano.android.id.SignInContract
import io.piano.android.id.SignInFailure
import io.piano.android.id.SignInSuccess

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import javax.inject.Inject

import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

class WebViewActivity : BaseActivity(R.layout.activity_web_view), NewsNotificationDialog.WebViewListener {
    @Inject
    lateinit var newsNotificationService: NewsNotificationService

    @Inject
    lateinit var getWhitelistedUrlsUseCase: GetWhitelistedUrlsUseCase
    val logTag = WebViewActivity::class.simpleName
    /**
     * Starts with the built-in defaults and is replaced only when the async whitelist fetch in
     * onCreate succeeds, so early links are checked against the defaults.
     */
    private var whitelistedUrls = UrlWhitelist.defaultHosts()
    /**
     * Queued slug that onResume turns into an articles URL under the root URL, then clears.
     */
    var pendingArticleSlug: String? = null
    var pendingUrl: String? = null
    /**
     * Set from outside before launchFileChooser runs; onActivityResult delivers the result to it
     * exactly once and then drops it.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Absolute path of the temp photo file, used when the camera returns no data URI.
     */
    private var cameraImagePath: String? = null
    var returnUrl: String? = null
    /**
     * Captured from the login host's return_to parameter and consumed when a cookie-remove link is
     * seen.
     */
    private var loginReturnTo: String? = null
    var autoRefreshEnabled = true
    var customView: View? = null
    var customViewCallback: WebChromeClient.CustomViewCallback? = null
    private var startUri: Uri? = null
    private var rootUri: Uri? = null
    /**
     * Cleared by onNewIntent so that the onStart that follows it skips the stale-page refresh.
     */
    private var shouldRefreshOnStart = true
    private var lastStopTime: Long? = null
    /**
     * Cookie domain the auth state was last synced for; empty until the first page URL arrives.
     */
    private var lastCookieDomain: String = ""
    lateinit var swipeRefreshView: SwipeRefreshLayout
    lateinit var webView: WebView
    lateinit var progressBar: ProgressBar
    lateinit var loadingView: View
    lateinit var errorView: View
    lateinit var loadingAnimatedVector: ImageView
    lateinit var tryAgainButton: Button

    private val appPrefs: AppPreferences by lazy {
        AppPreferences(
            this,
        )
    }

    /**
     * Must be registered as a property initializer because activity result launchers have to be
     * created before the activity is started.
     */
    private val pianoLoginLauncher =
        registerForActivityResult(SignInContract()) { result ->
            when (result) {
                // A null result carries nothing to act on, so it is ignored.
                null -> {}

                is SignInSuccess -> {
                    // The token is stored first so later domain changes can re-inject it through
                    // injectAuthToken.
                    val accessToken = result.token?.accessToken

                    if (accessToken != null) {
                        appPrefs.putString("auth_cookie", accessToken)

                        // Logs the page into Piano with the new token under the current cookie
                        // domain; both outcomes reload the page so it renders with the new session
                        // state.
                        webView.evaluateJavascript(
                            """
    window.tp.setCookieDomain('%s');
    window.tp.pianoId.loginByToken('%s').then(
        function() { window.location.reload(true); },
        function() { window.location.reload(true); }
    );
""".format(
                                CookieUtils.getCookieDomain(
                                    webView.url ?: "",
                                ),
                                accessToken,
                            ),
                            null,
                        )
                    }
                }

                is SignInFailure -> {
                    Log.e(logTag, "PianoId auth failure", result.error)
                }
            }
        }

    /**
     * Returns true when the WebView should not load the URI itself; in most of those cases the URI
     * has already been handed to openUri.
     */
    fun shouldOpenUrlInExternalApp(uri: Uri): Boolean {
        val url = uri.toString()
        Log.i(logTag, "shouldOpenUrlInExternalApp: $url")

        // Any non-http scheme, such as mailto or tel, always leaves the WebView.
        if (!url.startsWith("http")) {
            openUri(uri)
            return true
        }

        // A URI with no host is blocked without being opened anywhere.
        val host = uri.host ?: return true

        val isWhitelisted = whitelistedUrls.any { matchesWhitelistedHost(host, it) }
        if (isWhitelisted) {
            // A cookie-remove link marks where to go after logout: the saved return_to if one was
            // seen, otherwise the root URL.
            if (url.contains("/cookie/remove")) {
                returnUrl = loginReturnTo ?: getString(R.string.root_url)
                loginReturnTo = null
            }

            // Remember where the login host wants to return to.
            if (UrlWhitelist.isLoginHost(host)) {
                uri.getQueryParameter("return_to")?.let { loginReturnTo = it }
            }

            // Whitelisted links open in the webview, except these hosts.
            if (!host.contains("ads.example") && !host.contains("classifieds.example")) {
                return false
            }
        }

        openUri(uri)
        return true
    }

    /**
     * Matches the host itself or any subdomain, case-insensitively; e.g. entry ".Site.com" matches
     * "news.site.com" and "site.com" but not "badsite.com", and an entry that trims to empty never
     * matches.
     */
    private fun matchesWhitelistedHost(host: String, entry: String): Boolean {
        val h = host.lowercase(Locale.ROOT)
        val e = entry.lowercase(Locale.ROOT).trimStart('.')
        return e.isNotEmpty() && (h == e || h.endsWith(".$e"))
    }

    override fun onPause() {
        super.onPause()
        // Persists in-memory cookies so the session survives the process being killed while
        // paused.
        CookieManager.getInstance().flush()
    }

    private fun isUrlChanged(url: String): Boolean =
        lastCookieDomain != CookieUtils.getCookieDomain(url)

    private fun hasAuthCookie(): Boolean =
        !appPrefs.getString("auth_cookie").isNullOrEmpty()

    /**
     * True when the URL already has cookies or a token is stored.
     */
    private fun needsLogin(url: String): Boolean =
        hasCookies(url) || hasAuthCookie()

    private fun hasCookies(url: String): Boolean =
        !CookieUtils.isBlank(CookieManager.getInstance().getCookie(url))

    /**
     * True only on a cookie-domain change where the new URL has no cookies and no token is stored.
     */
    private fun shouldLoadLoginPage(url: String?): Boolean =
        isUrlChanged(url ?: "") && !needsLogin(url ?: "")

    private fun loadStartUrl() {
        // Falls back to the root URL when no intent supplied a start URI.
        webView.loadUrl(startUri?.toString() ?: getString(R.string.root_url))
    }

    /**
     * Replays the stored token into the page's Piano login for the URL's cookie domain, then
     * records that domain so the same domain is not injected twice.
     */
    private fun injectAuthToken(url: String) {
        webView.evaluateJavascript(
            """
    window.tp.setCookieDomain('%s');
    window.tp.pianoId.loginByToken('%s').then(
        function() { window.location.reload(true); },
        function() { window.location.reload(true); }
    );
""".format(
                CookieUtils.getCookieDomain(url),
                appPrefs.getString("auth_cookie"),
            ),
            null,
        )

        lastCookieDomain = CookieUtils.getCookieDomain(url)
    }

    /**
     * Runs the same Piano login script with an empty token, records the domain and deletes the
     * stored token, so the next domain change will not inject it again.
     */
    private fun logoutFromPiano(url: String) {
        webView.evaluateJavascript(
            """
    window.tp.setCookieDomain('%s');
    window.tp.pianoId.loginByToken('%s').then(
        function() { window.location.reload(true); },
        function() { window.location.reload(true); }
    );
""".format(
                CookieUtils.getCookieDomain(url),
                "",
            ),
            null,
        )

        lastCookieDomain = CookieUtils.getCookieDomain(url)
        appPrefs.remove("auth_cookie")
    }

    /**
     * Routes a URI to the app that can handle it: mail composer, custom tab, or a generic view
     * intent.
     */
    private fun openUri(uri: Uri) {
        val url = uri.toString()

        if (url.startsWith("mailto:")) {
            // Let's get fields from external mailto: links to the context.
            val compat = Uri.parse("http://mail.example?${uri.query}")
            // Keeps only the recipient part: "mailto:x?subject=Hi" becomes "mailto:x" with "Hi"
            // added as the subject extra.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + uri.encodedSchemeSpecificPart.substringBefore('?')))
            compat.getQueryParameter("subject")?.let {
                intent.putExtra(Intent.EXTRA_SUBJECT, it)
            }
            compat.getQueryParameter("body")?.let {
                intent.putExtra(Intent.EXTRA_TEXT, it)
            }
            webView.context.startActivity(intent)
        } else if (url.startsWith("http")) {
            CustomTabsIntent.Builder().build().launchUrl(this, uri)
        } else {
            // Schemes with no handler app throw here; the failure is only logged.
            try {
                val intent = Intent(Intent.ACTION_VIEW).setData(uri)
                startActivity(intent)
            } catch (e: Exception) {
                Log.i(logTag, "Failed to open intent $url)")
            }
        }
    }

    /**
     * Called as the page URL changes; keeps the Piano login in step with the cookie domain.
     */
    fun onPageUrlChanged(url: String?) {
        // Seeds the domain on the first page, so that page never counts as a change.
        if (lastCookieDomain.isEmpty()) {
            lastCookieDomain = CookieUtils.getCookieDomain(url ?: "")
        }
        // A changed domain with no cookies and no token clears the login; a changed domain with a
        // stored token injects it; a changed domain with cookies but no token leaves
        // lastCookieDomain unchanged.
        if (shouldLoadLoginPage(url)) {
            logoutFromPiano(url ?: "")
        } else if (isUrlChanged(url ?: "") && hasAuthCookie()) {
            injectAuthToken(url ?: "")
        }
    }

    /**
     * WebViewListener callback that loads the given URL in this activity's WebView.
     */
    override fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        setTheme(R.style.Theme_App)
        // On exit, overlays the launch image centred on the splash view and removes the splash one
        // second later; other splash view types are left to the default exit.
        installSplashScreen().setOnExitAnimationListener { splashScreenView ->
            val finalSplashView = splashScreenView.view
            if (finalSplashView is FrameLayout) {
                val myImageView = AppCompatImageView(this).apply {
                    setImageResource(R.drawable.launch_screen)
                }
                finalSplashView.addView(myImageView, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                ))
                Handler(Looper.getMainLooper()).postDelayed({ splashScreenView.remove() }, 1_000L)
            }
        }

        (application as App).component.inject(this)
        // Dependencies are injected before super.onCreate so they are ready for any code it
        // triggers.
        super.onCreate(savedInstanceState)
        // A failed fetch leaves the default whitelist in place.
        lifecycleScope.launch {
            when (val r = getWhitelistedUrlsUseCase.execute()) {
                is GetWhitelistedUrlsUseCase.Result.Success -> {
                    whitelistedUrls = r.urls
                }

                is GetWhitelistedUrlsUseCase.Result.Failure -> {}
            }
        }
        swipeRefreshView = findViewById(R.id.swipeRefreshView)
        webView = findViewById(R.id.webView)
        progressBar = findViewById(R.id.progressBar)
        loadingView = findViewById(R.id.loadingView)
        errorView = findViewById(R.id.errorView)
        loadingAnimatedVector = findViewById(R.id.loadingAnimatedVector)
        tryAgainButton = findViewById(R.id.tryAgainButton)
        // Read before the first load so loadStartUrl can use a deep link from the launching
        // intent.
        startUri = getUriFromIntent(intent)
        rootUri = Uri.parse(getString(R.string.root_url))

        WebViewUtils.initCookies(this)
        WebViewUtils.initHistory(this)

        swipeRefreshView.setOnRefreshListener {
            WebViewUtils.reload(webView)
        }
        swipeRefreshView.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary))

        val restore = WebViewUtils.handleIntent(this, intent)
        // Saved WebView state is restored only if handleIntent reports a restore and a saved
        // bundle exists; otherwise the start URL loads fresh.
        if (restore && savedInstanceState != null) {
            webView.restoreState(savedInstanceState)
        } else {
            loadStartUrl()
        }

        AppsFlyerLib.getInstance().start(this)

        // Notifications are collected only while the activity is started, so dialogs are never
        // shown on a stopped activity.
        lifecycleScope.launchWhenStarted {
            newsNotificationService.notifications
                .collect(FragmentShower(this@WebViewActivity))
        }

        requestNotificationPermission()
    }

    /**
     * On API 33 and above, asks for the notification permission once it is missing; the outcome is
     * only logged.
     */
    private fun requestNotificationPermission() {
        val requestPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                if (isGranted) {
                    Log.d("Permission", "Granted")
                } else {
                    Log.d("Permission", "Denied")
                }
            }

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS,
            ) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        ) {
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    override fun onNewIntent(intent: Intent) {
        Log.i(logTag, "onNewIntent")
        super.onNewIntent(intent)
        // Updates getIntent so later reads see the newest intent.
        setIntent(intent)
        WebViewUtils.handleIntent(this, intent)

        getUriFromIntent(intent)?.let {
            startUri = it
            loadStartUrl()
        }

        // Keeps the onStart that follows from reloading over the URL just opened.
        shouldRefreshOnStart = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with restoreState in onCreate so history survives recreation.
        webView.saveState(outState)
    }

    override fun onResume() {
        super.onResume()
        // A queued URL is loaded first and the article slug second, so when both are set the
        // article load is issued last.
        pendingUrl?.let {
            webView.loadUrl(it)
            pendingUrl = null
        }
        pendingArticleSlug?.let {
            webView.loadUrl(getString(R.string.root_url) + "/articles/" + it)
            pendingArticleSlug = null
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloads and scrolls to the top when the last stop is more than 1,800,000 ms in the past,
        // unless onNewIntent cleared the flag; the first start has no stop time and never
        // refreshes.
        lastStopTime?.let { time ->
            if (shouldRefreshOnStart && (time + 1_800_000) < System.currentTimeMillis()) {
                WebViewUtils.reload(webView)
                webView.scrollTo(0, 0)
            }
        }
        shouldRefreshOnStart = true
    }

    override fun onStop() {
        super.onStop()
        // Timestamp compared in onStart to decide whether the page is stale.
        lastStopTime = System.currentTimeMillis()
    }

    /**
     * A "url" string extra takes precedence over the intent's data URI; null when neither is
     * present.
     */
    fun getUriFromIntent(intent: Intent?): Uri? {
        return intent
            ?.getStringExtra("url")
            ?.let { Uri.parse(it) }
            ?: intent?.data
    }

    /**
     * Builds a chooser whose options depend on the permissions held and starts it with request
     * code 1, which onActivityResult matches.
     */
    fun launchFileChooser() {
        // Camera capture needs both camera and write permissions, since the photo is written to a
        // file.
        val grantCamera =
            checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
        val grantStorage =
            checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED

        // The camera intent survives only if some app can handle it and a temp file could be
        // created, otherwise it is set to null.
        var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent != null &&
            takePictureIntent.resolveActivity(packageManager) != null
        ) {

            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile =
                    File.createTempFile(
                        "JPEG_${SimpleDateFormat(
                            "yyyyMMdd_HHmmss",
                            Locale.UK,
                        )
                            .format(Date())}_",
                        ".jpg",
                        this.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    )

                cameraImagePath = photoFile.absolutePath
            } catch (ex: IOException) {
                Log.e(logTag, "Failed to created image file for camera.", ex)
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera writes the full image into the temp file through a FileProvider URI
                // rather than returning it as data.
                takePictureIntent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(
                        this,
                        "com.zenlaria.elu24.fileprovider",
                        photoFile,
                    ),
                )
            } else {
                takePictureIntent = null
            }
        }

        val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
        contentSelectionIntent.type = "image/*"

        val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        pickIntent.type = "image/*"

        // With neither permission granted, no chooser is shown.
        if (!grantCamera && !grantStorage) {
            return
        }

        // The camera is the main entry when allowed; otherwise content selection is.
        val mainIntent: Intent? =
            if (grantCamera) takePictureIntent
            else contentSelectionIntent

        // Both granted: camera plus content and pick; camera only: no extras; storage only:
        // content plus pick.
        val intentArray: Array<Intent?>
        if (grantCamera && grantStorage) {
            intentArray = arrayOf(contentSelectionIntent, pickIntent)
        } else if (grantCamera) {
            intentArray = arrayOf()
        } else { // give only file selection because the camera permissions are not granted
            intentArray = arrayOf(pickIntent)
        }

        val chooserIntent = Intent.createChooser(mainIntent, "Select Picture")
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

        startActivityForResult(chooserIntent, 1)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
    ) {
        if (requestCode == 1) {
            // Stays null on cancel or empty data, which tells the WebView the selection was
            // cancelled.
            var results: Array<Uri>? = null

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                // A photo capture usually returns no data, so the saved temp path is used instead.
                if (intent == null || intent.dataString == null) {
                    // If there is no data, then we may have taken a photo
                    results = cameraImagePath?.let { arrayOf(Uri.fromFile(File(it))) }
                } else {
                    val dataString = intent.dataString
                    if (dataString != null) {
                        results =
                            arrayOf(Uri.parse(dataString))
                    }
                }
            }

            // filePathCallback must be set before the chooser launches; it is cleared afterwards
            // so a result is never delivered twice.
            filePathCallback!!.onReceiveValue(results)
            filePathCallback = null
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any non-empty permission result, granted or not, reruns the chooser, which rechecks the
        // permissions itself.
        if (grantResults.isNotEmpty()) this.launchFileChooser()
    }

    override fun onBackPressed() {
        // Back moves through web history first and leaves the activity only when none is left.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    @Suppress("UNUSED")
    @JavascriptInterface
    fun getSupportedLoginProviders(): String {
        // Facebook is always offered; Google only when available on the device, giving e.g.
        // ["facebook","google"].
        val supportedProviders = mutableSetOf("facebook")
        if (WebViewUtils.isGoogleLoginAvailable(this)) {
            supportedProviders.add("google")
        }
        return JSONArray(supportedProviders).toString()
    }

    @Suppress("UNUSED")
    @JavascriptInterface
    fun postMessage(data: String) {
        Log.i(logTag, "[JS] postMessage: $data")
        try {
            // Expects a JSON object with an "action" key; a missing key, wrong type or malformed
            // JSON throws and is caught below.
            val json = JSONObject(data)
            val action = json["action"] ?: return
            when (action as String) {
                "loginView" -> {
                    // JavaScript interface calls arrive on a background thread, so WebView and
                    // launcher work is posted to the UI thread.
                    webView.post {
                        App.setLastUrl(WebViewUtils.getCurrentUrl(webView))
                        pianoLoginLauncher.launch(SignInClient.getInstance().signIn())
                    }
                }

                "NATIVE_FACEBOOK_SHARE" -> {
                    val url = json["url"] as String
                    val shareLinkContent =
                        ShareLinkContent
                            .Builder()
                            .setContentUrl(Uri.parse(url))
                            .build()
                    ShareDialog.show(this, shareLinkContent)
                }

                "UPDATE_HEADER_BACKGROUND" -> {
                    // Darkens the page colour for the status bar by scaling HSV value by 0.8, e.g.
                    // #FF0000 becomes roughly #CC0000; the refresh spinner keeps the original
                    // colour.
                    val color = Color.parseColor(json["color"] as String)
                    val hsv = FloatArray(3)
                    Color.colorToHSV(color, hsv)
                    hsv[2] *= 0.8f
                    val darkColor = Color.HSVToColor(hsv)
                    webView.post {
                        animateStatusBarColor(darkColor)
                        swipeRefreshView.setColorSchemeColors(color)
                    }
                }

                "HANDLE_SHARE" -> {
                    val url = json["url"] as String
                    val title = json["title"] as String
                    val sharingIntent = Intent(Intent.ACTION_SEND)
                    sharingIntent.type = "text/plain"
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title)
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, url)
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_url_title)))
                }
            }
        } catch (e: Exception) {
            // Unknown actions fall through silently; errors are only printed.
            e.printStackTrace()
        }
    }

    private fun animateStatusBarColor(colorTo: Int) {
        val colorFrom = window.statusBarColor
        // Interpolates through ARGB from the current status bar colour to the target over 250 ms.
        val colorAnimation = ValueAnimator.ofArgb(colorFrom, colorTo)
        colorAnimation.addUpdateListener { animator ->
            runOnUiThread {
                window.statusBarColor = colorAnimation.animatedValue as Int
            }
        }
        colorAnimation.duration = 250
        colorAnimation.start()
    }
}
