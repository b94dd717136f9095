/*
 * Implements the preference store over one private Android SharedPreferences file. Writes go
 * through apply, so they reach disk asynchronously. String lists are read from a single key whose
 * text holds a JSON array.
 */
package app.sync.prefs

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray

class SharedPreferenceStore(context: Context) : PreferenceStore {

    private val preferences: SharedPreferences = context.getSharedPreferences(
        "com.example.pushotp_preferences", Context.MODE_PRIVATE
    )

    override fun updateBoolean(key: String, value: Boolean) =
        preferences.edit().putBoolean(key, value).apply()

    override fun putString(key: String, value: String?) =
        preferences.edit().putString(key, value).apply()

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        preferences.getBoolean(key, defaultValue)

    override fun getStringList(key: String): List<String>? {
        val json = getString(key)
        json?.let {
            // A stored value that is not a JSON array makes this constructor throw JSONException;
            // a missing key skips this block and returns null.
            val jsonArray = JSONArray(json)
            return (0 until jsonArray.length()).map { jsonArray.getString(it) }
        }
        return null
    }

    override fun getString(key: String): String? = preferences.getString(key, null)

    override fun removeKey(key: String) = preferences.edit().remove(key).apply()
}
