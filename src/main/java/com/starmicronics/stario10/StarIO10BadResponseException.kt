/*
 * Signals a bad response; the second constructor also records an error code.
 */
package com.starmicronics.stario10

class StarIO10BadResponseException : StarIO10Exception {
    constructor(message: String) : super(message)
    constructor(message: String, errorCode: StarIO10ErrorCode) : this(message) {
        this.errorCode = errorCode
    }
}
