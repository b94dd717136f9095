/*
 * Abstracts key-value settings storage of booleans, strings and string lists, read and written by
 * key.
 */
package app.sync.prefs

interface PreferenceStore {
    fun updateBoolean(key: String, value: Boolean)
    fun putString(key: String, value: String?)
    fun getBoolean(key: String, defaultValue: Boolean): Boolean
    fun getStringList(key: String): List<String>?
    fun getString(key: String): String?
    fun removeKey(key: String)
}
