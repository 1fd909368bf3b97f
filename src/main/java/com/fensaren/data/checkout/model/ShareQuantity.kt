/*
 * Stores a share as an integer numerator over a denominator, both mutable.
 */
package com.fensaren.data.checkout.model

data class ShareQuantity(var numerator: Int, var denominator: Int)
