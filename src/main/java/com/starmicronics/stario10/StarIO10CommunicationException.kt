/*
 * Signals a communication failure, optionally tagged with an error code.
 */
package com.starmicronics.stario10

class StarIO10CommunicationException : StarIO10Exception {
    constructor(message: String) : super(message)
    constructor(message: String, errorCode: StarIO10ErrorCode) : this(message) {
        this.errorCode = errorCode
    }
}
