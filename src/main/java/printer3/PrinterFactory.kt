/*
 * Builds the Connection that matches a port's interface type and the printer's emulation, then
 * records the emulation on it. Bluetooth and LAN choose by emulation alone; for Star emulations on
 * LAN it also asks DeviceInfoParser whether the model uses direct mode. On USB a UsbDirectPort
 * always yields UsbDirectPrinter; otherwise the emulation decides, plus the model for Star
 * emulations. Every unsupported combination logs an unexpected-state StarIO10UnknownException and
 * throws it.
 */
package printer3

import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarIO10ErrorMessage
import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.StarPrinterEmulation
import com.starmicronics.stario10.StarPrinterModel
import logging.Logger
import device.DeviceInfoParser
import transport.BluetoothPort
import transport.BytePort
import transport.LanPort
import transport.UsbDirectPort
import transport.UsbPort

class PrinterFactory {

    companion object Creator {

        fun create(
            port: BytePort,
            emulation: StarPrinterEmulation,
            model: StarPrinterModel
        ): Connection {
            // The casts depend on the port's class matching interfaceType; a mismatch throws
            // ClassCastException before any printer is built.
            val connection: AbstractPrinter = when (port.interfaceType) {
                InterfaceType.Bluetooth -> when (emulation) {
                    StarPrinterEmulation.StarPRNT,
                    StarPrinterEmulation.StarLine,
                    StarPrinterEmulation.StarDot,
                    StarPrinterEmulation.StarGraphic,
                    -> BluetoothStarPrinter(port as BluetoothPort)

                    StarPrinterEmulation.EscPos -> BluetoothEscPosPrinter(port as BluetoothPort)

                    StarPrinterEmulation.EscPosMobile -> BluetoothMobilePrinter(port as BluetoothPort)

                    else -> {
                        val e = StarIO10UnknownException(StarIO10ErrorMessage.getUnexpectedStateMessage())
                        Logger.of(this).log { Logger.describeError(e) }
                        throw e
                    }
                }

                // EscPosMobile has no LAN branch, so it falls through to else and throws.
                InterfaceType.Lan -> when (emulation) {
                    StarPrinterEmulation.StarPRNT,
                    StarPrinterEmulation.StarLine,
                    StarPrinterEmulation.StarDot,
                    StarPrinterEmulation.StarGraphic,
                    -> {
                        // This flag fixes how LanStarPrinter fetches status for the life of the
                        // connection: it polls the main port when true and uses a second
                        // connection on port 9101 when false.
                        val direct = DeviceInfoParser.usesDirectMode(model)
                        LanStarPrinter(port as LanPort, direct)
                    }

                    StarPrinterEmulation.EscPos -> LanEscPosPrinter(port as LanPort)

                    else -> {
                        val e = StarIO10UnknownException(StarIO10ErrorMessage.getUnexpectedStateMessage())
                        Logger.of(this).log { Logger.describeError(e) }
                        throw e
                    }
                }

                InterfaceType.Usb -> {
                    // This check runs before the emulation check, so a UsbDirectPort never reaches
                    // the emulation branches, even with an emulation those branches would reject.
                    if (port is UsbDirectPort) {
                        UsbDirectPrinter(port)
                    } else when (emulation) {
                        StarPrinterEmulation.StarPRNT,
                        StarPrinterEmulation.StarLine,
                        StarPrinterEmulation.StarDot,
                        StarPrinterEmulation.StarGraphic,
                        -> if (DeviceInfoParser.isNewUsbModel(model)) {
                            UsbStarPrinter(port as UsbPort)
                        } else {
                            UsbLegacyStarPrinter(port as UsbPort)
                        }

                        StarPrinterEmulation.EscPos -> UsbEscPosPrinter(port as UsbPort)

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
            // Set here for every branch, replacing the Unknown default from AbstractPrinter.
            connection.emulation = emulation
            return connection
        }
    }
}
