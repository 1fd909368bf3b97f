/*
 * Tipping settings: enable flag, an Int quorum, and charging method and value as strings.
 */
package com.fensaren.data.shop.model

data class AutomaticTipping(
    val enable: Boolean?,
    val quorum: Int?,
    val charging_method: String?,
    val charging_value: String?
)
