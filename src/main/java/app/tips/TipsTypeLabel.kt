package app.tips

import com.blankj.utilcode.util.StringUtils
import com.fensaren.phone_common.R

/** The label of a tips type (the payment method the tip is paid with). */
fun String.tipsTypeLabel(): String = StringUtils.getString(
    when (this) {
        "cash" -> R.string.tips_cash_tips
        "third_party_payment" -> R.string.tips_third_party_payment_tips
        "" -> R.string.tips_other_tips
        else -> R.string.tips_non_cash_tips
    }
)
