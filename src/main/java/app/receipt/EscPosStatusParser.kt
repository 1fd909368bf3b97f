package app.receipt

/** ESC/POS automatic status (GS a): the four-byte block of ResponseParserBase, looked for anywhere in the answer. */
open class EscPosStatusParser : ResponseParserBase() {
    override fun shouldStop() = false
}

/** The same block, but only at the start of the answer: the status port sends nothing else. */
class RawStatusParser : ResponseParserBase() {
    override fun shouldStop() = true
}

/** Mobile ESC/POS printers answer with the same block. */
class MobileStatusParser : EscPosStatusParser()
