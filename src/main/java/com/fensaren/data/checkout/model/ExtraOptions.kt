/*
 * Holds an id, a name and a list of Values, all defaulting to empty.
 */
package com.fensaren.data.checkout.model

data class ExtraOptions(
    var id: String = "",
    var name: String = "",
    var values: List<Values> = emptyList()
)
