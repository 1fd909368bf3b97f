/*
 * Pairs a parsed print line with any Arabic or Thai characters moved out of it.
 */
package app.printer2

data class ParsePrintValueModel(val resultString: String, val arStr: String? = null)
{
    val isValidForDisplay: Boolean
        get() {
            return resultString.containsArabicOrThai() || !arStr.isNullOrBlank() || containsThai(resultString)
        }
}
