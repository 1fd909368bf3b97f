/*
 * Holds order id, table id, event and optional extra conversion details; all default empty.
 */
package com.fensaren.data.ws.model

data class OrderTypeConvertData(
    val order_id: String = "",
    val table_id: String = "",
    val event: String = "",
    val extra: OrderTypeConvertExtraData? = null,
) {

}
