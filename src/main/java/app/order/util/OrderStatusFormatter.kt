package app.order.util

import androidx.annotation.StringRes
import com.blankj.utilcode.util.StringUtils
import com.fensaren.phone_order.R

/**
 * The label of an order's status, for in-store orders and sub-orders (upper-case statuses) and
 * online orders (lower-case ones). An unknown or missing status reads as common_empty.
 */
object OrderStatusFormatter {
    @StringRes
    fun resId(status: String?): Int = when (status) {
        "UNCONFIRMED" -> R.string.order_status_unconfirmed
        "CONFIRMED" -> R.string.order_status_confirmed
        "ABNORMAL" -> R.string.order_status_abnormal
        "UNPAID" -> R.string.order_category_unpaid
        "PAID" -> R.string.order_status_paid
        "REFUNDED" -> R.string.order_status_refunded
        "CANCELLED", "cancelled" -> R.string.order_status_cancel
        "completed" -> R.string.order_completed
        else -> R.string.common_empty
    }

    fun format(status: String?): String = StringUtils.getString(resId(status))
}
