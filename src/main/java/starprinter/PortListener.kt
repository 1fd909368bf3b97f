package starprinter

import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarIO10Exception

/** Errors of the last open, one per interface tried. */
class PortListener {
    private var errors: Map<InterfaceType, StarIO10Exception?> = emptyMap()

    fun setErrors(value: Map<InterfaceType, StarIO10Exception?>) {
        errors = value.toMap()
    }

    fun errors() = errors
}
