/*
 * Turns an integer connection code and a connection string into an opened printer channel from the
 * Brother lmprinter SDK. openChannel maps the code to a Channel.ChannelType, createChannel builds
 * the matching channel from system services and the string, and ChannelOpener.open opens it.
 */
package app.printer4

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.hardware.usb.UsbManager
import com.brother.sdk.lmprinter.Channel
import com.brother.sdk.lmprinter.ChannelOpener
import host.ChannelOpenResult

object PrinterConnector {

    fun openChannel(context: Context, connectType:Int, connectInfo: String): ChannelOpenResult {

        // Codes 1, 2 and 3 select USB, Bluetooth and Wi-Fi. Any other code, such as 0 or 4, falls
        // back to Bluetooth, so BluetoothLowEnergy is never chosen here.
        val channelType = when (connectType) {
            1 -> {
                Channel.ChannelType.USB
            }

            2 -> {
                Channel.ChannelType.Bluetooth
            }

            3 -> {
                Channel.ChannelType.Wifi
            }

            else -> {
                Channel.ChannelType.Bluetooth
            }
        }

        // For the three types openChannel can select, createChannel returns a channel rather than
        // null.
        val channel = createChannel(context, channelType, connectInfo)

        return ChannelOpener.open(channel)
    }


    /**
     * Returns null when the device has no Bluetooth adapter, and that null is passed on to the
     * Bluetooth channel factories.
     */
    private fun getBluetoothAdapter(context: Context): BluetoothAdapter? {
        val bluetoothManager: BluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        return bluetoothManager.adapter
    }
    /**
     * USB ignores channelInfo, Wi-Fi uses it alone, and both Bluetooth types also take the
     * adapter.
     */
    fun createChannel(context: Context, channelType: Channel.ChannelType, channelInfo: String): Channel? {
        return when (channelType) {
            Channel.ChannelType.USB -> {
                val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
                Channel.newUsbChannel(usbManager)
            }
            Channel.ChannelType.Wifi -> {
                Channel.newWifiChannel(channelInfo)
            }
            Channel.ChannelType.Bluetooth -> {
                Channel.newBluetoothChannel(channelInfo, getBluetoothAdapter(context))
            }
            Channel.ChannelType.BluetoothLowEnergy -> {
                Channel.newBluetoothLowEnergyChannel(channelInfo, context, getBluetoothAdapter(context))
            }
            else -> null
        }
    }

}
