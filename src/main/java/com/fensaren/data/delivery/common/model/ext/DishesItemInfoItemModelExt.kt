/*
 * Builds a slash-separated label from a dish item's SKU attribute name, followed by every extra
 * option value name.
 */
package com.fensaren.data.delivery.common.model.ext

import com.fensaren.data.delivery.common.model.DishesItemInfoItemModel
import app.format.LocaleUtils

fun DishesItemInfoItemModel.getsSpecOptionsName(): String {
    val builder = StringBuilder()
    // The SKU name is skipped when it is null, when it is blank, or when LocaleUtils flags it as a
    // default value.
    if (!LocaleUtils.isDefaultValue(sku_attribute?.name ?: "") && sku_attribute?.name?.isNotBlank() == true) {
        builder.append(sku_attribute?.name)
        builder.append("/")
    }

    extraOptionList?.forEach {
        it.values?.forEach { rowsValue ->
            builder.append(rowsValue.name)
            builder.append("/")
        }
    }

    // Drop the trailing "/" separator
    var specOptionsName = ""
    // For example, "Large/Spicy/" becomes "Large/Spicy", and an empty builder yields "".
    if (builder.isNotBlank()) specOptionsName = builder.substring(0, builder.length - 1)
    return specOptionsName
}
