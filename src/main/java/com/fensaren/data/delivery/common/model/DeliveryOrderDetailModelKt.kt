/*
 * Adds Kotlin extension helpers on the delivery order models, published to Java under the
 * DeliveryOrderDetailModelKt class name. They turn address detail entries into one street line and
 * pick the quantity to show for extra options. They also report from an order's fare version,
 * platform and status whether it is a v2 fee order, comes from orderpin, or is still in progress.
 */
@file:JvmName("DeliveryOrderDetailModelKt")

package com.fensaren.data.delivery.common.model

fun DeliveryAddress.getDetailSiteStreet(): String {
    val sb = StringBuilder("")
    // Joins the non-blank detail entries with ", " and skips null or blank ones, so ["5 Main St",
    // "", "Unit 2"] gives "5 Main St, Unit 2" and an empty list gives "".
    detail.toMutableList().forEach {
        if (it.isNullOrBlank().not()) {
            if (sb.isNotEmpty()) {
                sb.append(", ")
            }
            sb.append(it)
        }
    }
    return sb.toString()
}

val ExtraOptionValues.quantity: Int
    get() = single_serving_quantity ?: quantity

val ExtraOptionValues.quantityString: String
    get() {
        return when {
            // A non-null single serving count wins even when it is 1: with single_serving_quantity
            // 1 and quantity 5 the result is "", and with 3 it is " ×3".
            single_serving_quantity != null -> if (single_serving_quantity!! > 1) " ×${single_serving_quantity!!}" else ""
            quantity > 1 -> " ×${quantity}"
            else -> ""
        }
    }

val DeliveryOrderDetailModel?.isFeeV2: Boolean
    get() = this?.fare?.version == "v2"

val DeliveryOrderDetailModel?.isOrderPinOrder: Boolean
    get() = this?.platform == "orderpin"

val DeliveryOrderDetailModel?.isOrderProcessing: Boolean get() {
    // A null order, "completed", "refunded" or any status containing "cancelled" counts as not
    // processing. Every other status counts as processing.
    if (this == null || this.status == "completed" || this.status == "refunded" || this.status.contains("cancelled")) return false
    return true
}
