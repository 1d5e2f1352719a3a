package com.zenlaria.zenlaria

/** The hosts the app trusts before the site's own list arrives. */
object UrlWhitelist {
    private const val SITE_HOST = "localhost" // root_url's host
    private const val LOGIN_HOST = "login.example"

    fun defaultHosts(): List<String> = listOf(SITE_HOST, LOGIN_HOST)

    fun isLoginHost(host: String): Boolean = host.equals(LOGIN_HOST, ignoreCase = true)
}
