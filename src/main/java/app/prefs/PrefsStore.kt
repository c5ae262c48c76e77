package app.prefs

import android.content.Context

/**
 * Plain SharedPreferences for the few values needed before the MMKV store is open, such as its
 * crypt key. Writes are committed at once.
 */
object PrefsStore {
    private const val NAME = "prefs_store"

    fun getString(context: Context, key: String, defaultValue: String?): String? =
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defaultValue)

    fun putString(context: Context, key: String, value: String?) {
        // commit() writes synchronously, so the value is on disk before this returns. A null value
        // removes the key.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit()
    }
}
