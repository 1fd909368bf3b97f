/*
 * Holds an IP address and a port, both kept as strings.
 */
package app.device.local

data class DeviceLocalIP (
    val ipAddress: String,
    val port: String,
)
