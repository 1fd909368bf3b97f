/*
 * Holds one mutable, nullable platform string that is empty by default.
 */
package com.fensaren.data.checkout.model

data class ThirdParty(
    var platform : String? = ""
)
