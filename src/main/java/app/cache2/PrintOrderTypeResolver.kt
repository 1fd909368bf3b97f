package app.cache2

import com.blankj.utilcode.util.StringUtils
import com.fensaren.phone_common.R

/** The shown name of an order type ("in-store", "take-away", "self_delivery"); other types as they are. */
object PrintOrderTypeResolver {
    fun resolveOrderType(orderType: String): String = when (orderType) {
        "in-store" -> StringUtils.getString(R.string.order_type_in_store)
        "take-away" -> StringUtils.getString(R.string.order_type_takeaway)
        "self_delivery" -> StringUtils.getString(R.string.order_type_delivery)
        else -> orderType
    }
}
