/*
 * Pairs a Bluetooth device and its RSSI, both fixed at creation, with a mutable model name,
 * address, print and WLAN-setting capability flags, and the WLAN-setting service's connection
 * state.
 */
package app.bluetooth.info

import android.bluetooth.BluetoothDevice
import starprinter.BluetoothConnectionState

data class BluetoothLEInformation(val device: BluetoothDevice,
                                  val rssi: Int,
                                  var modelName: String?,
                                  var address: String?,
                                  var capPrintService: Boolean,
                                  var capWLanSettingService: Boolean,
                                  var wLanSettingServiceStatus: BluetoothConnectionState?)
