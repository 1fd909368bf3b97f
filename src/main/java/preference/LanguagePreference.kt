package preference

import android.content.Context

/** The language the user chose in the app; an empty value means the device language. */
class LanguagePreference(context: Context) {
    private val prefs = context.getSharedPreferences("language_preference", Context.MODE_PRIVATE)

    fun saveLanguage(language: String) {
        prefs.edit().putString("language", language).apply()
    }

    fun getLanguage(): String = prefs.getString("language", "").orEmpty()
}
