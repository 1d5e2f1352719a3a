/*
 * Wraps the private app_preferences SharedPreferences file; apply() writes memory at once and disk
 * later; missing keys read as null.
 */
package core

import android.content.Context

/** Values the app keeps across starts. */
class AppPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun getString(key: String): String? = prefs.getString(key, null)

    fun remove(key: String) = prefs.edit().remove(key).apply()
}
