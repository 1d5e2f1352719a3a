package core

import android.net.Uri

object CookieUtils {
    /** The domain the URL's cookies are set for: ".example.com" for "www.example.com", a one-part host as it is. */
    fun getCookieDomain(url: String): String {
        val parts = Uri.parse(url).host?.split('.') ?: return ""
        return if (parts.size < 2) parts[0] else "." + parts.takeLast(2).joinToString(".")
    }

    fun isBlank(cookie: String?): Boolean = cookie.isNullOrBlank()
}
