/*
 * Wraps an IP address string as an IpSource, with an empty companion.
 */
package net.obnelia

class IpHost(val ipAddress: String): IpSource {
    companion object
}
