/*
 * Polls the site's notification.json every five minutes on the IO dispatcher and emits a
 * Notification only when it differs from the last one emitted. The flow loops until its collector
 * is cancelled; a failed fetch is skipped until the next round.
 */
package com.zenlaria.zenlaria

import android.content.Context
import core.R
import java.io.IOException
import java.net.URL
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.json.JSONException
import org.json.JSONObject

/** In-app news: asks the site now and then for its notification ({"title", "url"}) and emits each new one once. */
@Singleton
class NewsNotificationService @Inject constructor(private val context: Context) {
    data class Notification(val title: String, val url: String)

    /**
     * Kept on the singleton, so a notice already shown is not emitted again when the flow is
     * collected anew.
     */
    private var lastShown: Notification? = null

    val notifications: Flow<Notification> = flow {
        while (true) {
            fetch()?.takeIf { it != lastShown }?.let {
                lastShown = it
                emit(it)
            }
            delay(POLL_INTERVAL_MS)
        }
    }.flowOn(Dispatchers.IO)

    private fun fetch(): Notification? = try {
        val json = JSONObject(URL(context.getString(R.string.root_url) + "/notification.json").readText())
        Notification(json.getString("title"), json.getString("url"))
    } catch (e: IOException) {
        null
    } catch (e: JSONException) {
        null
    }

    private companion object {
        const val POLL_INTERVAL_MS = 300_000L
    }
}
