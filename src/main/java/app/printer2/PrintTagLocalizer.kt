/*
 * Regex replacement callback: a non-empty captured key becomes the print label for 'new_print_'
 * plus the key.
 */
package app.printer2

object PrintTagLocalizer : Function1<MatchResult, CharSequence> {
    override fun invoke(matchResult: MatchResult): CharSequence {
        val key = matchResult.groupValues[1]
        return if (key.count() > 0)
            "new_print_$key".getPrintLabel() else ""
    }
}
