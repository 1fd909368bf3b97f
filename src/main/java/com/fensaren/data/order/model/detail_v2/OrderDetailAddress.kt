/*
 * Order address record; every field is mutable and defaults to an empty string or a new
 * Coordinate, so no-argument construction works.
 */
package com.fensaren.data.order.model.detail_v2

import com.fensaren.data.delivery.common.model.Coordinate

data class OrderDetailAddress(
    var city: String? = "",
    var country: String? = "",
    var detail: String? = "",
    var district: String? = "",
    var id: String? = "",
    var mobile: String? = "",
    var name: String? = "",
    var site: String? = "",
    var state: String? = "",
    var coordinate: Coordinate? = Coordinate()
)
