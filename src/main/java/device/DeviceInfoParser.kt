package device

import com.starmicronics.stario10.GalsaRioEmulation
import com.starmicronics.stario10.GalsaRioModel

/** What the SDK knows of each printer model: the name it reports, its emulation and its features. */
object DeviceInfoParser {
    private class Entry(
        val model: GalsaRioModel,
        val namePrefix: String,
        val emulation: GalsaRioEmulation,
        val connectionIdentifier: Boolean,
        val directMode: Boolean,
        val newUsb: Boolean,
    )

    private val entries = listOf(
        Entry(GalsaRioModel.SP700, "SP7", GalsaRioEmulation.StarLine, false, false, false),
    )

    private fun entry(model: GalsaRioModel) = entries.firstOrNull { it.model == model }

    /** The model whose name the printer reported, e.g. "SP712 Ver2.1" gives SP700. */
    fun find(reportedName: String): GalsaRioModel =
        entries.firstOrNull { reportedName.trim().startsWith(it.namePrefix) }?.model ?: GalsaRioModel.Unknown

    fun emulationOf(model: GalsaRioModel) = entry(model)?.emulation ?: GalsaRioEmulation.Unknown

    fun isSupported(model: GalsaRioModel) = entry(model) != null

    fun supportsConnectionIdentifier(model: GalsaRioModel) = entry(model)?.connectionIdentifier ?: false

    fun usesDirectMode(model: GalsaRioModel) = entry(model)?.directMode ?: false

    fun isNewUsbModel(model: GalsaRioModel) = entry(model)?.newUsb ?: false
}
