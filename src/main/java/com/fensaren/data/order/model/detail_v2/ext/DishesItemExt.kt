/*
 * Builds display text for a dish's chosen spec and options. The first function joins a duty-free
 * tag, the spec name, the option names and the needing names with spaced slashes, and can add a
 * formatted price to each needing name. The second function joins only the names, with bare
 * slashes.
 */
package com.fensaren.data.order.model.detail_v2.ext

import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.getQuantityString
import com.fensaren.data.order.model.detail_v2.getSalePrice
import com.fensaren.module_data.R
import app.format.LocaleUtils
import app.format.MoneyFormatter
import app.format.ResourceStrings
import util.BoolUtils

fun DishesItem.getSelectExtraOptionsShowText(
    dualPriceEnable: Boolean = false,
    isUseCardPrice: Boolean = false,
    isShowPrice: Boolean = true,
): String {
    val sbList: MutableList<String> = ArrayList()
    //免税标签
    if (BoolUtils.isTrue(is_inclusive_tax) && BoolUtils.isTrue(is_tax_free)) {
        sbList.add(ResourceStrings.getString(R.string.common_duty_free))
    }
    // The spec name is skipped when LocaleUtils treats it as a default value or when it is blank.
    if (!LocaleUtils.isDefaultValue(spec.name) && spec.name.isNotBlank()) {
        sbList.add(spec.name)
    }
    if (extraOptions != null) {
        extraOptions!!.forEach { optionItem ->
            optionItem.values.forEach { values ->
                sbList.add(values.name)
            }
        }
    }
    if (extraNeedings != null) {
        // Each needing value's price is its getSalePrice result times single_serving_quantity (1
        // when null), formatted with a symbol and followed by getQuantityString; e.g. 300 with 2
        // servings formats 600.
        extraNeedings!!.forEach { needItem ->
            needItem.values.forEach { values ->
                val priceStr = if (isShowPrice) {
                    " (${MoneyFormatter.formatWithSymbol(values.getSalePrice(dualPriceEnable,isUseCardPrice) * (values.single_serving_quantity?:1))}${values.getQuantityString()})"
                } else {
                    ""
                }
                sbList.add("${values.name}$priceStr")
            }
        }
    }
    return if (sbList.isNotEmpty()) sbList.joinToString("   /   ") else ""

}


fun DishesItem.getsSpecOptionsName(): String {
    val sb = StringBuilder()
    if (!LocaleUtils.isDefaultValue(spec.name) && spec.name.isNotBlank()) {
        sb.append(spec.name)
        sb.append("/")
    }
    if (extraOptions != null) {
        extraOptions!!.forEach { optionItem ->
            optionItem.values.forEach { values ->
                sb.append(values.name)
                sb.append("/")
            }
        }
    }
    if (extraNeedings != null) {
        extraNeedings!!.forEach { needItem ->
            needItem.values.forEach { values ->
                sb.append(values.name)
                sb.append("/")
            }
        }
    }
    // This drops the slash appended after every name, so "Large/Spicy/" becomes "Large/Spicy"; the
    // isBlank check keeps substring off an empty builder.
    return if (sb.isBlank()) "" else sb.toString().substring(0, sb.length - 1)
}
