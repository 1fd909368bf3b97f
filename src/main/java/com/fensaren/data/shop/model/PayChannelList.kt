/*
 * Carries one channel's settings; is_open and name have no default, so every caller must pass
 * them.
 */
package com.fensaren.data.shop.model

data class PayChannelList(
    val is_enum: Boolean = false,
    val is_open: Boolean,
    val name: String,
    val enum: String? ="",
    val method_enum: String? ="",
)
