/*
 * Formats a dish's price for display, adding a unit suffix for weighed dishes.
 */
package com.fensaren.phone_order.place_order.ui.view

import app.format.MoneyFormatter
import com.fensaren.data.dish.model.DishesModel

/**
 * `(Long) -> CharSequence` 转换器：格式化价格，称重菜品附加 `/重量单位` 后缀。
 */
class PriceFormatter(private val dish: DishesModel) : (Long) -> CharSequence {
    /**
     * For a weighed dish with unit kg, this gives the formatted amount plus "/kg"; otherwise it
     * gives the amount alone.
     */
    override fun invoke(price: Long): CharSequence =
        MoneyFormatter.formatAmount(price) + if (dish.is_weight_dishes) "/${dish.weight_unit}" else ""
}
