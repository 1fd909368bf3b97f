/*
 * Same shape as ExtraNeeding, except its list holds Value instead of Values.
 */
package com.fensaren.data.checkout.model

data class ExtraNeedingItem(
    var id: String = "",
    var name: String = "",
    var values: List<Value> = emptyList()
)
