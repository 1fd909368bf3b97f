/*
 * Signals an authentication failure; the second constructor also sets an error code.
 */
package com.starmicronics.stario10

class StarIO10AuthenticationException
    : StarIO10Exception {
    constructor(message: String) : super(message)
    constructor(message: String, errorCode: StarIO10ErrorCode) : this(message) {
        this.errorCode = errorCode
    }
}
