/*
 * Holds a device's local IP address and port, both as strings.
 */
package app.device.local

data class DeviceLocalIp(val ipAddress: String, val port: String)
