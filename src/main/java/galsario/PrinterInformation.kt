package galsario

import com.starmicronics.stario10.GalsaRioEmulation
import com.starmicronics.stario10.GalsaRioModel
import connectionid.ConnectionIdentifier
import device.PortDiscovery

class PrinterInformation {
    private var modelInfo: PortDiscovery.ModelInfo? = null
    private var model = GalsaRioModel.Unknown
    private var emulation = GalsaRioEmulation.Unknown
    private var connectionIdentifier = ConnectionIdentifier()

    fun modelInfo() = modelInfo
    fun setModelInfo(value: PortDiscovery.ModelInfo) { modelInfo = value }
    fun model() = model
    fun setModel(value: GalsaRioModel) { model = value }
    fun emulation() = emulation
    fun setEmulation(value: GalsaRioEmulation) { emulation = value }
    fun connectionIdentifier() = connectionIdentifier
    fun setConnectionIdentifier(value: ConnectionIdentifier) { connectionIdentifier = value }

    override fun toString() = "model : $model, emulation : $emulation"
}
