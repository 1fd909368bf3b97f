/*
 * A master auto-lock flag plus per-event flags; each may be null.
 */
package com.fensaren.data.shop.model

data class AutoLockScreenSetting(
    val is_auto_lock: Boolean?,
    val after_checkout: Boolean?,
    val after_order_dishes: Boolean?,
    val after_cancel_order: Boolean?,
    val after_refund: Boolean?
)
