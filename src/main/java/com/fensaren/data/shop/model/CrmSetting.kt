/*
 * Holds three nullable flags: coupon, customer and newcomer reward.
 */
package com.fensaren.data.shop.model

data class CrmSetting(
    val coupon: Boolean?,
    val customer: Boolean?,
    val newcomer_reward: Boolean?,
)
