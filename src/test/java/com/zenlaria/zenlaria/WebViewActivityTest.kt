/*
 * Robolectric tests that drive WebViewActivity through its lifecycle, its WebView clients and its
 * JavaScript bridge, and check the views, started intents and stored values that result. Shadow
 * accessors read what the WebView loaded or evaluated and which activities were started; serve()
 * runs a real HTTP server on root's port so the app's whitelist and news fetches get an answer.
 * Tests waiting on such a fetch poll with waitFor, as it completes off the main thread while the
 * main looper only runs when idled.
 */
package com.zenlaria.zenlaria

import android.Manifest
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.sun.net.httpserver.HttpServer
import core.AppPreferences
import core.CookieUtils
import core.WebViewUtils
import domain.GetWhitelistedUrlsUseCase
import io.piano.android.id.SignInContract
import java.net.InetSocketAddress
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    /**
     * Same as the app's root_url here, as the first test asserts, so serve() answers where the app
     * fetches.
     */
    private val root = "http://localhost:8080"
    private val app = RuntimeEnvironment.getApplication()

    /**
     * A plain start by default; setup() runs create, start, postCreate, resume and visible.
     */
    private fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!) =
        Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()

    private fun start() = launch().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        // Up to 100 tries 50 ms apart, about five seconds, idling the main looper between tries so
        // results posted to it arrive.
        for (i in 1..100) if (condition()) return else Thread.sleep(50).also { idle() }
        throw AssertionError("timed out")
    }

    // serves body at path on root_url's port while block runs
    private fun serve(path: String, body: String, block: () -> Unit) {
        val server = HttpServer.create(InetSocketAddress(8080), 0)
        server.createContext(path) { it.sendResponseHeaders(200, 0); it.responseBody.use { o -> o.write(body.toByteArray()) } }
        server.start()
        try { block() } finally { server.stop(0) }
    }

    private val WebViewActivity.loaded get() = shadowOf(webView).lastLoadedUrl
    private val WebViewActivity.script get() = shadowOf(webView).lastEvaluatedJavascript
    private val WebViewActivity.client get() = shadowOf(webView).webViewClient
    private val WebViewActivity.chrome get() = shadowOf(webView).webChromeClient
    /**
     * nextStartedActivity takes the intent off the queue, so each read gives the next one, or
     * null.
     */
    private val WebViewActivity.started get() = shadowOf(this).nextStartedActivity
    private val WebViewActivity.startedForResult get() = shadowOf(this).nextStartedActivityForResult.intent
    private fun WebViewActivity.open(url: String) = shouldOpenUrlInExternalApp(Uri.parse(url))

    @Test
    fun startLoadsRootUrlWithTheWebViewSetUp() = with(start()) {
        println("loaded: $loaded; loading view shown: ${loadingView.isShown}; error view shown: ${errorView.isShown}")
        assertEquals(root, loaded)
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
        assertEquals(this, shadowOf(webView).getJavascriptInterface(WebViewUtils.JS_BRIDGE_NAME))
        assertTrue(loadingView.isShown && !errorView.isShown)
    }

    @Test
    fun linksStayOrOpenOutside() = with(start()) {
        // false keeps the link in the WebView; true hands it to another app.
        assertFalse(open("$root/page"))
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.org/x"))
        assertEquals(Uri.parse("https://other.org/x"), started.data)
        open("mailto:a@b.org?subject=Hi&body=Text")
        val mail = started
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:a@b.org", mail.dataString)
        assertEquals("Hi Text", mail.getStringExtra(Intent.EXTRA_SUBJECT) + " " + mail.getStringExtra(Intent.EXTRA_TEXT))
        open("tel:123")
        assertEquals(Intent.ACTION_VIEW, started.action)
    }

    @Test
    fun servedWhitelistReplacesTheDefaultHosts() = serve("/whitelist.json", """["example"]""") {
        with(start()) {
            waitFor { !open("http://www.example/a") }
            // ads.example, another subdomain, is also kept in-app, and root stays allowed.
            assertTrue(open("http://ads.example/a") && open("$root/a"))
        }
    }

    @Test
    fun whitelistFailsWithoutAnswerOrWithBadJson() {
        val useCase = GetWhitelistedUrlsUseCase(app)
        // No server runs here, so the connection fails with an IOException.
        assertTrue(runBlocking { useCase.execute() } is GetWhitelistedUrlsUseCase.Result.Failure)
        serve("/whitelist.json", "[") { assertTrue(runBlocking { useCase.execute() } is GetWhitelistedUrlsUseCase.Result.Failure) }
    }

    @Test
    fun pageStatesFollowLoading() = with(start()) {
        chrome.onProgressChanged(webView, 40)
        assertTrue(progressBar.isShown && progressBar.progress == 40)
        chrome.onProgressChanged(webView, 100)
        assertFalse(progressBar.isShown)
        // Client only sets its failure flag here; the code and text aren't read.
        @Suppress("DEPRECATION") client.onReceivedError(webView, -2, "offline", root)
        swipeRefreshView.isRefreshing = true
        // Finishing after an error shows the error view and ends pull-to-refresh.
        client.onPageFinished(webView, root)
        assertTrue(errorView.isShown && !loadingView.isShown && !swipeRefreshView.isRefreshing)
        tryAgainButton.performClick()
        assertEquals(1, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun logoutLoadsTheReturnUrlOnce() = with(start()) {
        // Both stay in the app; the assertions show one of them sets returnUrl to $root/back.
        assertFalse(open("http://login.example/in?return_to=$root/back") || open("$root/cookie/remove"))
        client.onPageFinished(webView, "$root/cookie/remove")
        assertEquals("$root/back", loaded)
        webView.loadUrl(root)
        client.onPageFinished(webView, "$root/back")
        assertEquals(root, loaded)
    }

    @Test
    fun signInStoresTheTokenAndLogsIn() = with(start()) {
        // The page's loginView message saves the current URL in App.lastUrl and starts the sign-in
        // screen.
        postMessage("""{"action":"loginView"}""")
        idle()
        assertEquals(root, App.lastUrl)
        val signIn = startedForResult
        assertEquals(SignInContract.ACTION_SIGN_IN, signIn.action)
        // A token in the result is stored under auth_cookie and handed to the page via
        // loginByToken.
        shadowOf(this).receiveResult(signIn, RESULT_OK, Intent().putExtra(SignInContract.EXTRA_TOKEN, "tok"))
        assertEquals("tok", AppPreferences(this).getString("auth_cookie"))
        assertTrue(script.contains("loginByToken('tok')"))
    }

    @Test
    fun signInFailureAndCancelStoreNothing() = with(start()) {
        postMessage("""{"action":"loginView"}""")
        idle()
        val signIn = startedForResult
        // An error extra gives SignInFailure and RESULT_CANCELED gives null; neither stores a
        // token.
        shadowOf(this).receiveResult(signIn, RESULT_OK, Intent().putExtra(SignInContract.EXTRA_ERROR, "denied"))
        shadowOf(this).receiveResult(signIn, RESULT_CANCELED, null)
        assertNull(AppPreferences(this).getString("auth_cookie"))
    }

    @Test
    fun anotherCookieDomainInjectsOrClearsTheSignIn() = with(start()) {
        client.doUpdateVisitedHistory(webView, root, false)
        client.doUpdateVisitedHistory(webView, "https://www.example.com/a", false)
        assertTrue(script.contains("loginByToken('')"))
        AppPreferences(this).putString("auth_cookie", "tok")
        // With a token stored, moving to .other.org sets that domain on the page and signs in
        // again.
        client.doUpdateVisitedHistory(webView, "https://news.other.org/a", false)
        assertTrue(script.contains("setCookieDomain('.other.org')") && script.contains("loginByToken('tok')"))
    }

    @Test
    fun cookieRules() {
        assertEquals(".example.com", CookieUtils.getCookieDomain("https://a.www.example.com/x"))
        assertEquals("localhost", CookieUtils.getCookieDomain(root))
        assertEquals("", CookieUtils.getCookieDomain(""))
        assertTrue(CookieUtils.isBlank(null) && CookieUtils.isBlank(" ") && !CookieUtils.isBlank("a=b"))
    }

    @Test
    fun loginProvidersIncludeGoogleWhenItsServicesAreThere() = with(start()) {
        assertEquals("""["facebook"]""", getSupportedLoginProviders())
        // Installing the Google Play services package is what adds google.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        assertEquals("""["facebook","google"]""", getSupportedLoginProviders())
    }

    @Test
    fun shareMessagesOpenTheirDialogs() = with(start()) {
        postMessage("""{"action":"HANDLE_SHARE","url":"$root/a","title":"A"}""")
        // The share goes through a chooser whose wrapped intent carries the URL as EXTRA_TEXT.
        @Suppress("DEPRECATION") val share = started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("$root/a", share.getStringExtra(Intent.EXTRA_TEXT))
        // Granted before the Facebook share, which starts FacebookActivity for a result.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        postMessage("""{"action":"NATIVE_FACEBOOK_SHARE","url":"$root/a"}""")
        assertEquals("com.facebook.FacebookActivity", startedForResult.component!!.className)
        postMessage("not json")
    }

    @Test
    fun headerColourDarkensTheStatusBar() = with(start()) {
        postMessage("""{"action":"UPDATE_HEADER_BACKGROUND","color":"#808080"}""")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Each channel goes from 0x80 (128) to 0x66 (102), about four fifths, with full alpha.
        assertEquals(0xFF666666.toInt(), window.statusBarColor)
        postMessage("""{"action":"UPDATE_HEADER_BACKGROUND","color":"nope"}""")
        postMessage("""{"action":"UPDATE_HEADER_BACKGROUND","color":1}""")
    }

    @Test
    fun newsNotificationShowsAndItsActionLoadsTheUrl() = serve("/notification.json", """{"title":"N","url":"$root/n"}""") {
        with(start()) {
            // The news fetch finishes in the background; waits until the dialog is added under its
            // tag.
            waitFor { supportFragmentManager.findFragmentByTag("news_notification") != null }
            val dialog = (supportFragmentManager.findFragmentByTag("news_notification") as DialogFragment).dialog
            (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // The open button hands the URL to the activity's loadUrl, which is expected to load
            // it.
            idle()
            assertEquals("$root/n", loaded)
        }
    }

    @Test
    fun linksFromOutsideAreLoaded() {
        // A url extra on the starting intent is loaded instead of root.
        val outside = launch(Intent(app, WebViewActivity::class.java).putExtra("url", "$root/a"))
        assertEquals("$root/a", outside.get().loaded)
        // A VIEW intent sent to the running activity loads its data URI.
        outside.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("$root/b")))
        assertEquals("$root/b", outside.get().loaded)
        // A slug extra makes handleIntent answer false and leaves the slug pending until the next
        // resume loads root/articles/<slug>.
        assertFalse(WebViewUtils.handleIntent(outside.get(), Intent().putExtra(WebViewUtils.EXTRA_ARTICLE_SLUG, "s")))
        outside.pause().resume()
        assertEquals("$root/articles/s", outside.get().loaded)
        // true here means the activity cleared both pending fields once it loaded them.
        assertTrue(WebViewUtils.handleIntent(outside.get(), Intent()))
    }

    @Test
    fun fileInputAsksForPermissionsThenHandsBackThePick() = with(start()) {
        // Starts non-null so the final assertNull shows the cancel really passed null.
        var picked: Array<Uri>? = arrayOf()
        val callback = ValueCallback<Array<Uri>> { picked = it }
        chrome.onShowFileChooser(webView, callback, null)
        // No file permissions are granted at first, so all are missing and CAMERA is among those
        // requested.
        assertTrue(Manifest.permission.CAMERA in shadowOf(this).lastRequestedPermission.requestedPermissions)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        onRequestPermissionsResult(2, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(0))
        val chooser = startedForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val image = Uri.parse("content://media/1")
        shadowOf(this).receiveResult(chooser, RESULT_OK, Intent().setData(image))
        assertEquals(listOf(image), picked!!.toList())
        chrome.onShowFileChooser(webView, callback, null)
        shadowOf(this).receiveResult(chooser, RESULT_CANCELED, null)
        assertNull(picked)
    }

    @Test
    fun fullScreenVideoShowsAndHides() = with(start()) {
        val video = View(this)
        var hidden = false
        chrome.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden = true })
        assertTrue(customView === video && video.isShown)
        chrome.onHideCustomView()
        assertTrue(hidden && customView == null && video.parent == null)
    }

    @Suppress("DEPRECATION")
    @Test
    fun backGoesBackInHistoryElseLeaves() = with(start()) {
        // With history the back press goes back in the WebView; without it the activity finishes.
        shadowOf(webView).setCanGoBack(true)
        onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        shadowOf(webView).setCanGoBack(false)
        onBackPressed()
        assertTrue(isFinishing)
    }

    @Test
    fun startAfterHalfAnHourStoppedReloads() {
        val controller = launch()
        val activity = controller.get()
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in shadowOf(activity).lastRequestedPermission.requestedPermissions)
        controller.pause().stop()
        // stopped 31 minutes ago (the clock is the machine's)
        WebViewActivity::class.java.getDeclaredField("lastStopTime").apply { isAccessible = true }
            .set(activity, System.currentTimeMillis() - 31 * 60_000L)
        // The private lastStopTime was set 31 minutes back, past the half hour named in the test,
        // so restarting reloads once.
        controller.restart()
        assertEquals(1, shadowOf(activity.webView).reloadInvocations)
    }
}
