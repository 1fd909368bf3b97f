/*
 * Per-status sub-order counts for one ongoing order; each count may be null.
 */
package com.fensaren.data.order.model

data class OngoingOrderItemSubOrderCount(
    val cancelled: Int?,
    val completed: Int?,
    val out_of_delivery: Int?,
    val preparing: Int?,
    val ready: Int?,
    val to_accept: Int?,
    val upcoming: Int?,
)
