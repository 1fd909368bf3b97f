/*
 * Maps a special-operation report item's operation code to a drawable icon and a localized title,
 * so each item can be shown with a matching picture and label. Both functions switch on the same
 * seven operation strings, and the match is exact and case-sensitive.
 */
package com.fensaren.phone_report.main_report.model

import com.blankj.utilcode.util.StringUtils.getString
import com.fensaren.data.report.model.SpecialOperationReportItemModel
import com.fensaren.phone_report.R

/**
 * Any unmatched operation code falls back to the cancelled-order icon, so a drawable id is always
 * returned.
 */
fun SpecialOperationReportItemModel.getIconByOperationType(): Int {
    return when (this.operation) {
        "cancel" -> R.drawable.ic_cancelled_order
        "food_back" -> R.drawable.ic_return_product_order
        "refund" -> R.drawable.ic_refund_order
        "temporary_charge" -> R.drawable.ic_temporary_charge_order
        "round_down" -> R.drawable.ic_round_down_order
        "discount" -> R.drawable.ic_discount_order
        "open_price" -> R.drawable.ic_open_price_order
        else -> R.drawable.ic_cancelled_order
    }
}

/**
 * Unlike the icon lookup, an unmatched code yields an empty title rather than the cancelled-order
 * label.
 */
fun SpecialOperationReportItemModel.getTitleByOperationType(): String {
    return when (this.operation) {
        "cancel" -> getString(R.string.report_special_case_type_cancelled_orders)
        "food_back" -> getString(R.string.report_special_case_type_food_back)
        "refund" -> getString(R.string.report_special_case_type_refund)
        "temporary_charge" -> getString(R.string.report_special_case_type_temporary_charge)
        "round_down" -> getString(R.string.report_special_case_type_round_down)
        "discount" -> getString(R.string.report_special_case_type_discount)
        "open_price" -> getString(R.string.report_special_case_type_open_price)
        else -> ""
    }
}
