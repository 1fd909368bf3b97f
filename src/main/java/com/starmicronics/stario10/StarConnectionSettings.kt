/*
 * Holds how a printer connection is chosen: the interface type, the device identifier and whether
 * the interface may switch automatically, with value equality over all three fields.
 */
package com.starmicronics.stario10

import androidx.annotation.Keep

class StarConnectionSettings
constructor(
        val interfaceType: InterfaceType,
        val identifier: String = "FirstFoundDevice__DefinedByStar",
        val autoSwitchInterface: Boolean = true
) {
    @Keep
    companion object;
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StarConnectionSettings) return false

        if (interfaceType != other.interfaceType) return false
        if (identifier != other.identifier) return false
        if (autoSwitchInterface != other.autoSwitchInterface) return false

        return true
    }

    // Combines the three fields with multiplier 31, mapping the flag to 1 or 0, so settings that
    // are equal under equals hash alike.
    override fun hashCode(): Int {
        var result = interfaceType.hashCode()
        result = 31 * result + identifier.hashCode()
        result = 31 * result + if (autoSwitchInterface) 1 else 0
        return result
    }

    override fun toString(): String {
        return "interfaceType : $interfaceType, identifier : $identifier, autoSwitchInterface : $autoSwitchInterface"
    }
}
