// Stand-in for StarXpand's StarXpandCommandParser (StarIO10, not served by any registry): turns the
// command text of the StarXpandCommandBuilder stand-in into the bytes sent to the printer, and keeps
// every command it parsed in `parsed` so that a test can read what was printed.
package com.starmicronics.stario10.starxpandcommand

import com.starmicronics.stario10.StarPrinterEmulation
import com.starmicronics.stario10.StarPrinterModel
import java.nio.charset.Charset

class StarXpandCommandParser(val emulation: StarPrinterEmulation, val model: StarPrinterModel) {

    fun parse(command: String, encoding: String?): ByteArray {
        synchronized(parsed) { parsed.add(command) }
        return command.toByteArray(if (encoding != null) Charset.forName(encoding) else Charsets.UTF_8)
    }

    companion object {
        val parsed = mutableListOf<String>()
    }
}
