/*
 * Holds a nullable change method and edit flag; either may be absent.
 */
package com.fensaren.data.order.model.detail_v2

data class PayRecordChangeInfo(
    val change_method: String?,
    val allow_edit: Boolean?
)
