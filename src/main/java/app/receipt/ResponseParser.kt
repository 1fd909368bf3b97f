package app.receipt

import android.util.Range
import com.starmicronics.stario10.commandparser.ParseStatus

/** Reads one answer of a printer: prefixBytes is the request sent first, parse finds the answer in what came back. */
interface ResponseParser {
    val prefixBytes: List<Byte>

    fun parse(data: List<Byte>, size: Int): ParseResult
}

/** range is where the answer stood in the bytes given to parse, [lower, upper). */
class ParseResult(val status: ParseStatus, val range: Range<Int> = Range(0, 0))
