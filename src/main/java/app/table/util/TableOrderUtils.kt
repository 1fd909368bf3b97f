/*
 * Extension helpers that turn table and sub-order models into display strings, returning an empty
 * string instead of null.
 */
package app.table.util

import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel
import com.fensaren.data.table.model.PhoneTableDetailModel
import com.fensaren.phone_table.R

// Falls back to the last history sub-order, then the last new sub-order.
internal fun PhoneTableDetailModel?.pickUpCodeOf(): String {
    return this?.pick_up_code
        ?: this?.his_sub_orders?.firstOrNull()?.let {
            this?.his_sub_orders?.lastOrNull()?.pick_up_code
        }
        ?: this?.new_sub_orders?.firstOrNull()?.let {
            this?.new_sub_orders?.lastOrNull()?.pick_up_code
        }
        ?: ""
}

internal fun PhoneTableDetailModel?.tableDisplayName(): String {
    // Example: status "UNPAID", table_num "A3" and code "12" give "A3(#12)"; with no code the
    // result is "A3".
    if (this == null || this.status != "UNPAID") return ""
    return (this.table?.table_num ?: "") +
        (this.pickUpCodeOf().takeIf { it.isNotEmpty() }?.let { "(#$it)" } ?: "")
}

internal fun PhoneSubOrderDetailModel.originLabel(): String {
    // Any other origin, including null, gives an empty label.
    return when (this.origin) {
        "e-menu" -> StringUtils.getString(R.string.table_detail_customer)
        "merchant" -> StringUtils.getString(R.string.table_detail_waiter)
        else -> ""
    }
}
