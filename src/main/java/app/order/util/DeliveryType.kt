/*
 * Maps a delivery-type code to its display string resource, falling back to common_empty for
 * unrecognised codes.
 */
package app.order.util

import com.fensaren.phone_order.R

fun String.getDeliveryTypeResId(): Int = when (this) {
    "self_delivery" -> R.string.delivery_type_self_delivery
    "platform_delivery" -> R.string.delivery_type_platform_delivery
    "self_pick_up" -> R.string.delivery_type_self_pick_up
    else -> R.string.common_empty
}
