/*
 * Turns a nullable user coupon into a display name: its title alone when no discount type is set,
 * otherwise a formatted discount, a localized label and the title in parentheses.
 */
package com.fensaren.data.crm.model

import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_data.R
import app.format.MoneyFormatter

fun UserCouponListModel?.getName(): String{
    return if (this?.coupon?.discount_type == null){
        this?.coupon?.title ?: ""
    } else {
        buildString {
            // Percent discounts are multiplied by 100 before the % sign, so 0.15 becomes 15;
            // unknown types leave the discount part empty.
            append(when(this@getName?.coupon?.discount_type) {
                "fixed" ->  MoneyFormatter.formatAmount(coupon?.discount_rule?.discount ?: 0L)
                "percent" ->  "${MoneyFormatter.formatHideTailZero((coupon?.discount_rule?.discount_percent ?: 0.0) * 100)}%"
                else ->  ""
            })
            append(" ")
            append(StringUtils.getString(R.string.voucher_percent))
            append(" (${coupon?.title})")
        }
    }
}
