/*
 * Signals a bad argument, with an optional error code stored on the base class.
 */
package com.starmicronics.stario10

class StarIO10ArgumentException : StarIO10Exception {
    constructor(message: String) : super(message)
    constructor(message: String, errorCode: StarIO10ErrorCode) : this(message) {
        this.errorCode = errorCode
    }
}
