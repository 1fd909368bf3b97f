/*
 * Kinds of printed paper, from customer receipts to kitchen tickets and reports.
 */
package com.fensaren.phone_common.printer

enum class PaperType {
    customer_dine_in, customer_take_away, customer_delivery, customer_self_pick_up, customer_self_delivery,
    pre_checkout, checkout, report, temporary_table_code, kitchen_delivery, kitchen_preparation, kitchen_remove_dish
}
