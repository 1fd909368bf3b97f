/*
 * Builds a device discovery manager from a list of interface types. A single type yields that
 * type's manager directly, while several types each get their own manager and are gathered into
 * one CompositeDiscovery. USB always pairs two discoveries in a composite of its own. An empty
 * list or an unsupported type is logged and raised as a StarIO10ArgumentException.
 */
package com.starmicronics.stario10

import android.content.Context
import androidx.annotation.Keep
import discovery.BluetoothDiscovery
import discovery.CompositeDiscovery
import discovery.LanDiscovery
import discovery.UsbDeviceDiscovery
import discovery.UsbDiscovery
import logging.Logger
import starprinter.DeviceDiscoveryManager

class StarDeviceDiscoveryManagerFactory {

    @Keep
    companion object {
        @Throws(StarIO10ArgumentException::class)
        fun create(interfaceTypes: List<InterfaceType>, context: Context): DeviceDiscoveryManager {
            Logger.of(this).log { Logger.describe(interfaceTypes) }

            if (interfaceTypes.isEmpty()) {
                val exception = StarIO10ArgumentException(
                    StarIO10ErrorMessage.InterfaceIsNotSpecified.text
                )
                Logger.of(this).log { Logger.describeError(exception) }
                throw exception
            }

            // Iteration runs over a snapshot of the list, so later changes to the caller's list do
            // not change which managers are built.
            val interfaceTypesCopy = interfaceTypes.toList()

            if (interfaceTypesCopy.size == 1) {
                return create(interfaceTypes[0], context)
            }

            val managers = mutableListOf<DeviceDiscoveryManager>()

            // Duplicate entries, such as Lan listed twice, each get a separate manager.
            for (interfaceType in interfaceTypesCopy) {
                val discoveryManager = create(interfaceType, context)
                managers.add(discoveryManager)
            }

            return CompositeDiscovery(managers, context)
        }

        @Throws(StarIO10ArgumentException::class)
        private fun create(interfaceType: InterfaceType, context: Context): DeviceDiscoveryManager {
            Logger.of(this).log { Logger.describe(interfaceType) }

            return when (interfaceType) {
                InterfaceType.Lan -> LanDiscovery(context)
                InterfaceType.Bluetooth -> BluetoothDiscovery(context)
                InterfaceType.Usb -> {
                    val usbDeviceDiscovery = UsbDeviceDiscovery(context)
                    val usbDiscovery = UsbDiscovery(context)
                    CompositeDiscovery(listOf(usbDeviceDiscovery, usbDiscovery), context)
                }
                else -> {
                    val exception = StarIO10ArgumentException(
                        StarIO10ErrorMessage.NotSupportedInterface.text
                    )
                    Logger.of(this).log { Logger.describeError(exception) }
                    throw exception
                }
            }
        }
    }
}
