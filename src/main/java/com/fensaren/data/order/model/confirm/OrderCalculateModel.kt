/*
 * Groups the totals, fees, currency and tax lists of an order calculation, plus
 * failed_dishes_items holding item ids. Every field is nullable with no default, so callers must
 * pass all of them and readers must handle null.
 */
package com.fensaren.data.order.model.confirm

import com.fensaren.data.order.model.AdditionalCostModel
import com.fensaren.data.order.model.detail_v2.TaxesModel

data class OrderCalculateModel(
    val additional_cost_list: List<AdditionalCostModel>?,
    val currency: String?,
    val discount_total: Long?,
    val dishes_total: Long?,
    val failed_dishes_items: List<FailedDishesItems>?,
    val sub_total: Long?,
    val package_fee: Long?,
    val service_fee: OrderCalculateServiceFeeModel?,
    val is_sale_price_inclusive_tax: Boolean?,
    val dishes_taxes: List<DishesTaxesItemModel>?,
    val taxes: List<TaxesModel>?
)
