/*
 * Detects Arabic, Hebrew or Thai characters with Unicode-range regexes, and wraps text in the
 * Unicode right-to-left embedding and pop-directional-formatting controls.
 */
package app.printer2

val arabicRegex = Regex("[\\u0600-\\u06FF\\u0750-\\u077F\\u08A0-\\u08FF\\uFB50-\\uFDFF\\uFE70-\\uFEFF]")
val hebrewRegex = Regex("[\\u0590-\\u05FF]")

fun String.wrapBidi(): String {
    return "\u202B${this}\u202C"
}

fun String.containsArabicOrThai(): Boolean {
    return arabicRegex.containsMatchIn(this) || containsThai(this)
}
fun String.containsArabicOrHebrew(): Boolean {
    return arabicRegex.containsMatchIn(this) || hebrewRegex.containsMatchIn(this)
}

// 检查是否包含泰文字符
fun containsThai(input: String): Boolean {
    // The regex is compiled on each call, and one matching character is enough.
    val thaiRegex = Regex("[\\u0E00-\\u0E7F]+")
    return  thaiRegex.containsMatchIn(input)
}
