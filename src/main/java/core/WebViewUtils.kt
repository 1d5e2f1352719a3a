/*
 * Sets up the activity's WebView and routes the page's events back into WebViewActivity.
 * initCookies enables cookies, third-party ones included, and DOM storage; initHistory enables
 * JavaScript, exposes the activity as a bridge and installs Client and ChromeClient. Those read
 * and write the activity's shared state: returnUrl, filePathCallback, customView and the loading,
 * error and progress views.
 */
package core

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.zenlaria.zenlaria.WebViewActivity

object WebViewUtils {
    /** The name under which the page reaches the activity's @JavascriptInterface methods. */
    const val JS_BRIDGE_NAME = "AndroidApp"

    /** Extras of a news notification's intent. */
    const val EXTRA_URL = "notification_url"
    const val EXTRA_ARTICLE_SLUG = "article_slug"

    /**
     * Request code sent with the file-chooser permission request, so its answer can be told apart
     * from other requests.
     */
    const val FILE_PERMISSIONS_REQUEST = 2
    /**
     * Only the ones not yet granted are requested; if all are granted the chooser opens at once.
     */
    private val FILE_PERMISSIONS = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
    )

    fun initCookies(activity: WebViewActivity) {
        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            setAcceptThirdPartyCookies(activity.webView, true)
        }
        activity.webView.settings.domStorageEnabled = true
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    fun initHistory(activity: WebViewActivity) {
        val webView = activity.webView
        // Must be on for the page to reach the bridge added next.
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(activity, JS_BRIDGE_NAME)
        webView.webViewClient = Client(activity)
        webView.webChromeClient = ChromeClient(activity)
        activity.tryAgainButton.setOnClickListener { reload(webView) }
    }

    fun reload(webView: WebView) = webView.reload()

    fun getCurrentUrl(webView: WebView): String? = webView.url

    /** Google sign-in needs Google's services on the device. */
    fun isGoogleLoginAvailable(context: Context): Boolean = try {
        context.packageManager.getPackageInfo("com.google.android.gms", 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** Reads a news notification's extras; answers whether saved state may be restored (the intent opens nothing). */
    fun handleIntent(activity: WebViewActivity, intent: Intent?): Boolean {
        // An absent extra leaves its field as it was, so an earlier pending value survives.
        intent?.getStringExtra(EXTRA_URL)?.let { activity.pendingUrl = it }
        intent?.getStringExtra(EXTRA_ARTICLE_SLUG)?.let { activity.pendingArticleSlug = it }
        // False when anything is pending, from this intent or earlier, or when getUriFromIntent
        // finds a URI; a plain launcher intent gives true.
        return activity.pendingUrl == null && activity.pendingArticleSlug == null && activity.getUriFromIntent(intent) == null
    }

    private class Client(private val activity: WebViewActivity) : WebViewClient() {
        /**
         * Whether the current main-page load failed; lives from onPageStarted to onPageFinished.
         */
        private var failed = false

        /**
         * true stops the WebView loading the URL, leaving it to the activity.
         */
        @Deprecated("the form that every API level calls")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
            activity.shouldOpenUrlInExternalApp(Uri.parse(url))

        override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) =
            activity.onPageUrlChanged(url)

        /**
         * Reset per load so an earlier error doesn't show the error view after a good reload.
         */
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            failed = false
        }

        @Deprecated("called for the main page alone")
        override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            failed = true
        }

        override fun onPageFinished(view: WebView, url: String?) {
            activity.swipeRefreshView.isRefreshing = false
            activity.loadingView.visibility = View.GONE
            // Started, error, finished shows the error view; started, finished hides it.
            activity.errorView.visibility = if (failed) View.VISIBLE else View.GONE
            // Cleared before loading, so the finish of that load doesn't load it again: the return
            // URL is loaded once.
            activity.returnUrl?.let {
                activity.returnUrl = null
                view.loadUrl(it)
            }
        }
    }

    private class ChromeClient(private val activity: WebViewActivity) : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            activity.progressBar.progress = newProgress
            activity.progressBar.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
        }

        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams?,
        ): Boolean {
            // A chooser still waiting is answered with null, as cancelled, before the new one
            // replaces it, so no callback is left unanswered.
            activity.filePathCallback?.onReceiveValue(null)
            activity.filePathCallback = filePathCallback
            val missing = FILE_PERMISSIONS.filter { activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
            if (missing.isEmpty()) {
                activity.launchFileChooser()
            } else {
                activity.requestPermissions(missing.toTypedArray(), FILE_PERMISSIONS_REQUEST)
            }
            return true
        }

        /**
         * The cast fails unless the window's decor view is a FrameLayout; the view is laid over
         * the whole window.
         */
        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            // Kept so onHideCustomView can remove this view and notify its callback.
            activity.customView = view
            activity.customViewCallback = callback
            (activity.window.decorView as FrameLayout).addView(
                view,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
            )
        }

        override fun onHideCustomView() {
            (activity.window.decorView as FrameLayout).removeView(activity.customView)
            activity.customView = null
            activity.customViewCallback?.onCustomViewHidden()
            activity.customViewCallback = null
        }
    }
}
