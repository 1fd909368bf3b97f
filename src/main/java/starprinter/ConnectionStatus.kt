/*
 * Holds one printer status snapshot as plain flags, which the status parsers set one at a time
 * through the setters. No member clears the flags, so a reused instance keeps earlier values. The
 * overall error is the own hasError flag combined with Detail's test. The other top-level flags
 * are only reported.
 */
package starprinter

/** Printer status as the status parsers read it; StarPrinterManager prints only when hasError() is false. */
class ConnectionStatus {
    private var hasError = false
    private var cutterError = false
    private var coverOpen = false
    private var mechanicalError = false
    private var receiptPresent = false
    private var cutterOpen = false
    private val detail = Detail()
    val data = Value()

    /**
     * For example, cutterError true with every other flag false gives false, while
     * detail().setPaperEmpty(true) alone gives true.
     */
    fun hasError() = hasError || detail.hasError()
    fun setHasError(value: Boolean) { hasError = value }
    fun cutterError() = cutterError
    fun setCutterError(value: Boolean) { cutterError = value }
    fun coverOpen() = coverOpen
    fun setCoverOpen(value: Boolean) { coverOpen = value }
    fun mechanicalError() = mechanicalError
    fun setMechanicalError(value: Boolean) { mechanicalError = value }
    fun receiptPresent() = receiptPresent
    fun setReceiptPresent(value: Boolean) { receiptPresent = value }
    fun cutterOpen() = cutterOpen
    fun setCutterOpen(value: Boolean) { cutterOpen = value }
    fun detail() = detail

    /**
     * The detailed status flags, three of which decide the error test.
     */
    class Detail {
        private var coverOpen = false
        private var recoverableError = false
        private var mechanicalError = false
        private var paperEmpty = false

        /**
         * recoverableError is left out, so a recoverable error on its own does not count as an
         * error.
         */
        fun hasError() = coverOpen || paperEmpty || mechanicalError
        fun coverOpen() = coverOpen
        fun setCoverOpen(value: Boolean) { coverOpen = value }
        fun recoverableError() = recoverableError
        fun setRecoverableError(value: Boolean) { recoverableError = value }
        fun mechanicalError() = mechanicalError
        fun setMechanicalError(value: Boolean) { mechanicalError = value }
        fun paperEmpty() = paperEmpty
        fun setPaperEmpty(value: Boolean) { paperEmpty = value }
    }

    /** A number the printer reported with its status (an ESC/POS printer's job counter). */
    class Value {
        /**
         * Stays null until a parser sets it.
         */
        private var number: Int? = null
        fun value() = number
        fun setValue(value: Int?) { number = value }
    }

    /**
     * Prints the combined hasError() and Detail's coverOpen, not the top-level coverOpen; an unset
     * counter prints as null.
     */
    override fun toString() = "hasError : ${hasError()}, coverOpen : ${detail.coverOpen()}, paperEmpty : ${detail.paperEmpty()}, counter : ${data.value()}"
}
