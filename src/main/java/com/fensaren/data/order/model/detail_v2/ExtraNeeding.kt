package com.fensaren.data.order.model.detail_v2

import java.io.Serializable

/**
 * A required extra of a dish and the values chosen for it.
 */
data class ExtraNeeding(
    var id: String = "",
    var name: String = "",
    var values: List<Values> = emptyList()
) : Serializable
