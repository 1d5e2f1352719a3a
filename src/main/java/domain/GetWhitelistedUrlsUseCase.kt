/*
 * Downloads root_url + /whitelist.json on the IO dispatcher, so callers on the main thread only
 * suspend, and returns its strings as Success.
 */
package domain

import android.content.Context
import core.R
import java.io.IOException
import java.net.URL
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException

/** Fetches the site's list of trusted hosts, a JSON array of strings. */
class GetWhitelistedUrlsUseCase @Inject constructor(private val context: Context) {
    sealed class Result {
        class Success(val urls: List<String>) : Result()

        object Failure : Result()
    }

    /**
     * Any IOException (no server, no network) or JSONException (body not an array) gives Failure;
     * an empty array gives Success with an empty list.
     */
    suspend fun execute(): Result = withContext(Dispatchers.IO) {
        try {
            val hosts = JSONArray(URL(context.getString(R.string.root_url) + "/whitelist.json").readText())
            Result.Success(List(hosts.length()) { hosts.getString(it) })
        } catch (e: IOException) {
            Result.Failure
        } catch (e: JSONException) {
            Result.Failure
        }
    }
}
