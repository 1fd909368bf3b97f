/*
 * Turns an order's raw status and order-type codes into display text. getStatusResId returns only
 * a string resource id, while getOrderTypeText resolves the text itself through the Resources
 * passed in.
 */
package app.order.util

import android.content.res.Resources
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.phone_order.R

fun OrderItemModel.getStatusResId(): Int {
    // Matching is exact and case-sensitive, so any other status, for example "paid" in lower case,
    // yields common_empty.
    return when (status) {
        "ABNORMAL" -> {
            R.string.order_status_abnormal
        }

        "UNPAID" -> {
            R.string.order_category_unpaid
        }

        "CANCELLED" -> {
            R.string.order_status_cancel
        }

        "PAID" -> {
            R.string.order_status_paid
        }

        "REFUNDED" -> {
            R.string.order_status_refunded
        }

        "UNCONFIRMED" -> {
            R.string.order_status_unconfirmed
        }

        "CONFIRMED" -> {
            R.string.order_status_confirmed
        }

        else -> {
            R.string.common_empty
        }
    }
}

fun OrderItemModel.getOrderTypeText(resource:Resources): String {
    val resourceId = when (order_type) {
        "in-store" -> R.string.order_type_in_store
        "take-away" -> R.string.order_type_takeaway
        "self_delivery" -> {
            when (delivery_platform) {
                "self_delivery" -> R.string.delivery_type_self_delivery
                else -> 0
            }
        }

        else -> R.string.common_empty
    }
    // Zero marks a self_delivery order whose platform is not self_delivery; then the raw
    // delivery_platform code is returned, so a platform code "xyz" is shown as "xyz".
    return if (resourceId != 0) {
        resource.getString(resourceId)
    } else {
        delivery_platform
    }
}
