/*
 * Adds a nullable list of trigger point strings to the receipt name and open flag.
 */
package com.fensaren.data.shop.model

data class ReceiptV2DTO(
    val is_open: Boolean?,
    val name: String?,
    val trigger_points: List<String>?
)
