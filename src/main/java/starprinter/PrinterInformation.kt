/*
 * Holds what is known about one printer: detected model info, model, emulation and connection
 * identifier. Model and emulation start as Unknown and model info as null; each value is read and
 * replaced through a getter and setter pair.
 */
package starprinter

import com.starmicronics.stario10.StarPrinterEmulation
import com.starmicronics.stario10.StarPrinterModel
import connectionid.ConnectionIdentifier
import device.PortDiscovery

class PrinterInformation {
    private var modelInfo: PortDiscovery.ModelInfo? = null
    private var model = StarPrinterModel.Unknown
    private var emulation = StarPrinterEmulation.Unknown
    private var connectionIdentifier = ConnectionIdentifier()

    fun modelInfo() = modelInfo
    fun setModelInfo(value: PortDiscovery.ModelInfo) { modelInfo = value }
    fun model() = model
    fun setModel(value: StarPrinterModel) { model = value }
    fun emulation() = emulation
    fun setEmulation(value: StarPrinterEmulation) { emulation = value }
    fun connectionIdentifier() = connectionIdentifier
    fun setConnectionIdentifier(value: ConnectionIdentifier) { connectionIdentifier = value }

    /**
     * Only model and emulation are shown.
     */
    override fun toString() = "model : $model, emulation : $emulation"
}
