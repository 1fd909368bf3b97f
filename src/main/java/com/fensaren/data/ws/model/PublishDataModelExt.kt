/*
 * Extension functions on CustomData that pick which ids a printed receipt uses: a receipt-specific
 * item id, and a parent order id when one is set.
 */
package com.fensaren.data.ws.model

import com.fensaren.export_db.entity.CustomData

/**
 * 决定打印的时候的每一个item是哪个id
特殊小票的id
1.结账小票用checkout_id打印
remove_dish_receipt单用 退菜流水id
 */
fun CustomData.printExtendId(receipt_name: String): String {
    // Branches are tried in order, so a checkout receipt with an empty checkout_id falls through
    // to the sub-order check, then to "".
    return when {
        receipt_name == "checkout" && checkout_id?.isNotEmpty() == true -> {
            checkout_id ?: ""
        }
        receipt_name == "remove_dish_receipt" && food_back_id?.isNotEmpty() == true -> {
            food_back_id ?: ""
        }
        order_id.isNotEmpty() && order_id_type == "sub" -> {//子单
            order_id
        }
        else -> ""
    }
}

/**
 * 决定打印的时候父单号是哪个
 */
fun CustomData.printOrderId(): String {
    // A null or empty parent_order_id falls back to order_id.
    return parent_order_id?.takeIf { it.isNotEmpty() } ?: order_id

}
