// Stand-in for StarIO10's command that asks a Star LAN printer for its network (NIC) information
// (Star Micronics SDK, not served by any registry). The stand-in request is the ASCII marker that
// the app's StarReceiptParser looks for in the answer.
package com.starmicronics.stario10.command

object NicInformationCommand {
    enum class Version {
        V1_0_0
    }

    fun create(version: Version): ByteArray = "STR_BCAST".toByteArray(Charsets.US_ASCII)
}
