/*
 * Signals a device in use, with None as the error code unless one is given.
 */
package com.starmicronics.stario10

class StarIO10InUseException : StarIO10Exception {
    constructor(message: String) : super(message)
    constructor(message: String, errorCode: StarIO10ErrorCode) : this(message) {
        this.errorCode = errorCode
    }
}
