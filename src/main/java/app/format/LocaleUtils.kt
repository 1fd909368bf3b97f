/*
 * Reads the app's primary language and recognizes localized spellings of a default label.
 */
package app.format

import com.blankj.utilcode.util.LanguageUtils

object LocaleUtils {

    /**
     * For a tag such as "zh-CN" this yields "zh".
     */
    val primaryLanguage: String
        get() = LanguageUtils.getAppContextLanguage().toLanguageTag().split("-").firstOrNull() ?: "en"

    fun isDefaultValue(value: String): Boolean {
        val defaultValues = listOf("default", "Default", "Bawaan", "Tetap", "Varsayılan", "Mặc định", "默认")
        return value in defaultValues
    }
}
