/*
 * Turns a receipt's paper type into a localized display name. It reads string resources through a
 * utility getString, so callers need no Context.
 */
package com.fensaren.phone_printer.bluetooth_printer.printer.model

import com.blankj.utilcode.util.StringUtils.getString
import com.fensaren.phone_common.printer.PaperType
import com.fensaren.phone_printer.R

/**
 * The when is an expression with no else branch, so it must list every PaperType value. Adding a
 * new paper type stops this from compiling until a name is mapped here.
 */
fun OrderReceiptModel.getPaperTypeName(): String = when (pagerType) {
    PaperType.customer_dine_in -> getString(R.string.printer_dine_in_order_receipt)
    PaperType.customer_take_away -> getString(R.string.printer_takeaway_order_receipt)
    PaperType.customer_delivery -> getString(R.string.printer_delivery_order_receipt)
    PaperType.customer_self_pick_up -> getString(R.string.printer_self_pick_up_order_receipt)
    PaperType.customer_self_delivery -> getString(R.string.printer_self_delivery_order_receipt)
    PaperType.pre_checkout -> getString(R.string.print_prepaid_receipt)
    PaperType.checkout -> getString(R.string.printer_check_out_receipt)
    PaperType.report -> getString(R.string.printer_report_receipt)
    PaperType.temporary_table_code -> getString(R.string.code_temporary_code)
    PaperType.kitchen_delivery -> getString(R.string.printer_preparation_receipt_delivery)
    PaperType.kitchen_preparation -> getString(R.string.printer_preparation_receipt)
    PaperType.kitchen_remove_dish -> getString(R.string.print_remove_dishes_receipt)
}
