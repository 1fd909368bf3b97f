/*
 * Builds the text lines shown under a dish in order views, with one function per dish model type.
 * Each function lists the variant name first and then the chosen extras in list order, skipping
 * groups whose values are null or empty.
 */
package app.order.display

import com.fensaren.data.order.model.DishesItemInfoItemModel
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.phone_common.ext.isNotDefaultName
import app.format.MoneyFormatter

/**
 * An option shows a formatted price only when its price is above zero. Otherwise the line is the
 * name followed by a trailing space, so a price of 0 gives "Ice ".
 */
fun DishesItemInfoItemModel.toSkuTexts(): List<String> =
    mutableListOf<String>().apply {
        if (sku_attribute?.name.isNotDefaultName()) {
            add(sku_attribute?.name.orEmpty())
        }
        extra_option_list
            ?.filter { extra -> extra.values?.isNotEmpty() == true }
            ?.flatMap { extra -> extra.values.orEmpty() }
            ?.map { menuValue ->
                val price =
                    if (menuValue.price > 0) MoneyFormatter.formatWithSymbol(menuValue.price) else ""
                "${menuValue.name} $price"
            }
            ?.also(this::addAll)
    }

/**
 * Option values show names only, while needing values always show a price, with a missing
 * sale_price printed as 0. The output matches toSpecTexts.
 */
fun DishItem.toDishOptionTexts(): List<String> =
    mutableListOf<String>().apply {
        if (spec?.name.isNotDefaultName()) {
            add(spec?.name.orEmpty())
        }
        extra_option_list
            ?.filter { extra -> extra.values?.isNotEmpty() == true }
            ?.flatMap { extra -> extra.values.orEmpty() }
            ?.map { menuValue -> menuValue.name.orEmpty() }
            ?.also(this::addAll)
        extra_needing_list
            ?.filter { extra -> extra.values?.isNotEmpty() == true }
            ?.flatMap { extra -> extra.values.orEmpty() }
            ?.map { menuValue ->
                "${menuValue.name} ${MoneyFormatter.formatWithSymbol(menuValue.sale_price ?: 0L)}"
            }
            ?.also(this::addAll)
    }
