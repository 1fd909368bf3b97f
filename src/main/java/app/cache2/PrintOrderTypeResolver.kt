package app.cache2

import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_data.R

/**
 * Flags are checked before requestString, so isBarTabOrder wins over isGiftCardOrder and over any
 * string. Unknown strings come back unchanged.
 */
fun resolveOrderType(
    requestString: String,
    isBarTabOrder: Boolean = false,
    isGiftCardOrder: Boolean = false
): String {
    return when {
        isBarTabOrder -> StringUtils.getString(R.string.bar_tab_bar_tab)
        isGiftCardOrder -> StringUtils.getString(R.string.gift_card)
        // "in-store" and "dine_in" give the same label, as do both delivery strings.
        requestString == "in-store" -> StringUtils.getString(R.string.print_dine_in)
        requestString == "dine_in" -> StringUtils.getString(R.string.print_dine_in)
        requestString == "take-away" -> StringUtils.getString(R.string.print_takeaway)
        requestString == "self_delivery" -> StringUtils.getString(R.string.print_delivery)
        requestString == "self_pick_up" -> StringUtils.getString(R.string.print_self_pick_up)
        requestString == "bar_tab" -> StringUtils.getString(R.string.bar_tab_bar_tab)
        requestString == "merchant-delivered" -> StringUtils.getString(R.string.print_delivery)
        else -> requestString
    }
}
