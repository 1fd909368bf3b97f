// Stand-in for StarIO10's StarIO10UnknownException (Star Micronics SDK, not served by any registry),
// shaped like the StarIO10*Exception classes the tree holds.
package com.starmicronics.stario10

class StarIO10UnknownException : StarIO10Exception {
    constructor(message: String) : super(message)
    constructor(message: String, errorCode: StarIO10ErrorCode) : this(message) {
        this.errorCode = errorCode
    }
}
