package device

import com.starmicronics.stario10.StarPrinterEmulation
import com.starmicronics.stario10.StarPrinterModel

/** What the SDK knows of each printer model: the name it reports, its emulation and its features. */
object DeviceInfoParser {
    private class Entry(
        val model: StarPrinterModel,
        val namePrefix: String,
        val emulation: StarPrinterEmulation,
        val connectionIdentifier: Boolean,
        val directMode: Boolean,
        val newUsb: Boolean,
    )

    private val entries = listOf(
        Entry(StarPrinterModel.SP700, "SP7", StarPrinterEmulation.StarLine, false, false, false),
    )

    private fun entry(model: StarPrinterModel) = entries.firstOrNull { it.model == model }

    /** The model whose name the printer reported, e.g. "SP712 Ver2.1" gives SP700. */
    fun find(reportedName: String): StarPrinterModel =
        entries.firstOrNull { reportedName.trim().startsWith(it.namePrefix) }?.model ?: StarPrinterModel.Unknown

    fun emulationOf(model: StarPrinterModel) = entry(model)?.emulation ?: StarPrinterEmulation.Unknown

    fun isSupported(model: StarPrinterModel) = entry(model) != null

    fun supportsConnectionIdentifier(model: StarPrinterModel) = entry(model)?.connectionIdentifier ?: false

    fun usesDirectMode(model: StarPrinterModel) = entry(model)?.directMode ?: false

    fun isNewUsbModel(model: StarPrinterModel) = entry(model)?.newUsb ?: false
}
