package printer3

import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarIO10ErrorMessage
import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.GalsaRioEmulation
import com.starmicronics.stario10.GalsaRioModel
import logging.Logger
import device.DeviceInfoParser
import transport.BluetoothPort
import transport.BytePort
import transport.LanPort
import transport.UsbDirectPort
import transport.UsbPort

class PrinterFactory {

    companion object Creator {

        /**
         * Picks the class by interface type, then by emulation. An unsupported pair is logged and
         * throws StarIO10UnknownException. For example, EscPosMobile is accepted only over
         * Bluetooth. The port is cast to its interface's class, so a mismatched port fails with
         * ClassCastException.
         */
        fun create(
            port: BytePort,
            emulation: GalsaRioEmulation,
            model: GalsaRioModel
        ): Connection {
            val connection: AbstractPrinter = when (port.interfaceType) {
                InterfaceType.Bluetooth -> when (emulation) {
                    GalsaRioEmulation.StarPRNT,
                    GalsaRioEmulation.StarLine,
                    GalsaRioEmulation.StarDot,
                    GalsaRioEmulation.StarGraphic,
                    -> BluetoothGalsaRio(port as BluetoothPort)

                    GalsaRioEmulation.EscPos -> BluetoothEscPosPrinter(port as BluetoothPort)

                    GalsaRioEmulation.EscPosMobile -> BluetoothMobilePrinter(port as BluetoothPort)

                    else -> {
                        val e = StarIO10UnknownException(StarIO10ErrorMessage.getUnexpectedStateMessage())
                        Logger.of(this).log { Logger.describeError(e) }
                        throw e
                    }
                }

                InterfaceType.Lan -> when (emulation) {
                    GalsaRioEmulation.StarPRNT,
                    GalsaRioEmulation.StarLine,
                    GalsaRioEmulation.StarDot,
                    GalsaRioEmulation.StarGraphic,
                    -> {
                        // Direct mode makes LanGalsaRio poll status on the main port instead of
                        // a second connection.
                        val direct = DeviceInfoParser.usesDirectMode(model)
                        LanGalsaRio(port as LanPort, direct)
                    }

                    GalsaRioEmulation.EscPos -> LanEscPosPrinter(port as LanPort)

                    else -> {
                        val e = StarIO10UnknownException(StarIO10ErrorMessage.getUnexpectedStateMessage())
                        Logger.of(this).log { Logger.describeError(e) }
                        throw e
                    }
                }

                InterfaceType.Usb -> {
                    // A UsbDirectPort is matched before the emulation is checked, so every
                    // emulation, even an unlisted one, gets UsbDirectPrinter.
                    if (port is UsbDirectPort) {
                        UsbDirectPrinter(port)
                    } else when (emulation) {
                        GalsaRioEmulation.StarPRNT,
                        GalsaRioEmulation.StarLine,
                        GalsaRioEmulation.StarDot,
                        GalsaRioEmulation.StarGraphic,
                        -> if (DeviceInfoParser.isNewUsbModel(model)) {
                            UsbGalsaRio(port as UsbPort)
                        } else {
                            UsbLegacyGalsaRio(port as UsbPort)
                        }

                        GalsaRioEmulation.EscPos -> UsbEscPosPrinter(port as UsbPort)

                        else -> {
                            val e = StarIO10UnknownException(StarIO10ErrorMessage.getUnexpectedStateMessage())
                            Logger.of(this).log { Logger.describeError(e) }
                            throw e
                        }
                    }
                }

                else -> {
                    val e = StarIO10UnknownException(StarIO10ErrorMessage.getUnexpectedStateMessage())
                    Logger.of(this).log { Logger.describeError(e) }
                    throw e
                }
            }
            // The emulation is set only after a class was chosen. A failed match leaves nothing
            // behind.
            connection.emulation = emulation
            return connection
        }
    }
}
