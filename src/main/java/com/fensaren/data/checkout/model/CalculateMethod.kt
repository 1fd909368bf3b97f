package com.fensaren.data.checkout.model

import java.io.Serializable

/**
 * Serializable, so any field added later must also be serializable.
 */
data class CalculateMethod(
    var taken_type: String="",
    var value: String=""
):Serializable
