// Stand-in for StarIO10's InterfaceType (Star Micronics SDK, not served by any registry): the values the app names.
package com.starmicronics.stario10

enum class InterfaceType {
    Lan,
    Bluetooth,
    BluetoothLE,
    Usb
}
