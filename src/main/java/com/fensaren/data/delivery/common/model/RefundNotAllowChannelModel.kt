/*
 * Wraps a nullable, mutable list of channel strings that refuse refunds.
 */
package com.fensaren.data.delivery.common.model

data class RefundNotAllowChannelModel(
    val channel_list: MutableList<String>?
)
