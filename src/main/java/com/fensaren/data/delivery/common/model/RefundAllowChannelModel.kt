/*
 * Wraps a nullable, mutable list of channel strings that permit refunds.
 */
package com.fensaren.data.delivery.common.model

data class RefundAllowChannelModel(
    val channel_list: MutableList<String>?
)
