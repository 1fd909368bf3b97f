/*
 * Base exception for the library, holding a message and an error code that only code in the same
 * module can reassign.
 */
package com.starmicronics.stario10

open class StarIO10Exception : Exception {
    var errorCode: StarIO10ErrorCode = StarIO10ErrorCode.None
        internal set

    constructor(message: String) : super(message)
    constructor(message: String, errorCode: StarIO10ErrorCode) : this(message) {
        this.errorCode = errorCode
    }

    /**
     * Appends the code's name, for example "...StarIO10Exception: Not opened. errorCode: None".
     */
    override fun toString(): String {
        return String.format("%s errorCode: %s", super.toString(), errorCode.name)
    }
}
