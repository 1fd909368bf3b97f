/*
 * Holds an id, a name and a list of Values, defaulting to empty.
 */
package com.fensaren.data.checkout.model

data class ExtraNeeding(
    var id: String = "",
    var name: String = "",
    var values: List<Values> = emptyList()
)
