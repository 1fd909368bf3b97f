/*
 * Translates flag strings to nullable booleans and back; the flag data classes inherit these
 * helpers.
 */
package com.fensaren.data.printer.model

open class BaseFlag {

    fun getState(flag: String): Boolean? {
        return when (flag) {
            "read_only",
            "on" -> true
            "read_only_ff",
            "off" -> false
            else -> null
        }
    }

    fun isShow(status: String): Boolean {
        return status == "on" || status == "read_only"
    }

    /**
     * Writes only "on" or "off", never a read_only form.
     */
    fun saveState(state: Boolean) = if (state) "on" else "off"

}
