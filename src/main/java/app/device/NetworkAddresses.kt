/*
 * Collects the site-local (private-range) addresses bound to the host's network interfaces and
 * reports whether any exist. If enumerating the interfaces fails, it returns a partial or empty
 * list instead.
 */
package app.device

import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException

internal class NetworkAddresses {
    companion object {
        fun siteLocalAddresses(): List<InetAddress> {
            val result = mutableListOf<InetAddress>()
            try {
                val interfaces = NetworkInterface.getNetworkInterfaces()
                while (interfaces.hasMoreElements()) {
                    val networkInterface = interfaces.nextElement()
                    for (intfAddr in networkInterface.interfaceAddresses) {
                        if (intfAddr.address.isSiteLocalAddress)
                            result.add(intfAddr.address)
                    }
                }
            } catch (e: SocketException) {
            }

            // On SocketException, the addresses gathered before the failure are returned.
            return result
        }

        fun hasSiteLocalAddress(): Boolean
                = siteLocalAddresses().isNotEmpty()
    }
}
