/*
 * Holds one null-safe text check that Java callers can use too.
 */
package util

object StringUtils {
    @JvmStatic
    fun isNotEmpty(text: CharSequence?): Boolean = !text.isNullOrEmpty()
}
