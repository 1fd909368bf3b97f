/*
 * Signals an illegal host device state, optionally carrying an error code besides its message.
 */
package com.starmicronics.stario10

class StarIO10IllegalHostDeviceStateException : StarIO10Exception {
    constructor(message: String) : super(message)
    constructor(message: String, errorCode: StarIO10ErrorCode) : this(message) {
        this.errorCode = errorCode
    }
}
