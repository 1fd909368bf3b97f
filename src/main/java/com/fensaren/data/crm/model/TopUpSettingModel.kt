/*
 * Carries one setting: whether top-up at the cashier is permitted.
 */
package com.fensaren.data.crm.model

data class TopUpSettingModel(

    val allow_top_up_at_cashier: Boolean,
)
