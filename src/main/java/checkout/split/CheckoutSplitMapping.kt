/*
 * Turns an order detail into split-checkout rows: unpaid additional costs, and normal-status
 * dishes from sub-orders that are UNCONFIRMED or CONFIRMED. countDishes applies the same filters
 * as toSplitDishes, so its total equals the summed quantity of those rows.
 */
package checkout.split

import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.paymentInfo
import com.fensaren.data.order.model.ext.isFeeV2

/**
 * Tax prefers the calculation method's own tax over the cost's tax; a missing payment or cost list
 * gives an empty list.
 */
fun PhoneParentOrderDetailModel.toSplitAdditionalCosts(): List<CheckoutSplitAdditionalCostModel> {
    val paymentData = payment?.paymentInfo?.unpaid_additional_costs
    return paymentData?.map {
        CheckoutSplitAdditionalCostModel(
            it.name,
            it.amount,
            it.cal_method,
            it.cal_method?.tax ?: it.tax
        )
    } ?: listOf()
}

/**
 * A null quantity becomes 1, a missing name becomes empty and a missing sale price becomes 0; the
 * source dish is kept as dishesItem.
 */
fun DishItem.toSplitDish(subOrderId: String?, isFeeV2: Boolean): CheckoutSplitDishesModel {
    return CheckoutSplitDishesModel(
        sub_order_id = subOrderId,
        id = id,
        quantity = quantity ?: 1,
        spu_name = spu_name ?: "",
        spu_sale_price = fare?.item_sale_price ?: 0,
        spec_name = spec?.name ?: "",
        extra_needing_list = extra_needing_list,
        extra_option_list = extra_option_list,
        tax = fare?.item_price_tax,
        dishesItem = this,
        isFeeV2 = isFeeV2
    )
}

fun PhoneParentOrderDetailModel.toSplitDishes(): List<CheckoutSplitDishesModel> {
    return sub_order_list?.filter { it.status == "UNCONFIRMED" || it.status == "CONFIRMED" }
        ?.map { subOrder ->
            subOrder.dishes_item_info?.items?.filter { dish -> dish.status == "normal" }
                ?.map { dish -> dish.toSplitDish(subOrder.id, isFeeV2()) } ?: listOf()
        }
        ?.flatten() ?: listOf()
}

/**
 * Example: normal dishes with quantities 3 and null count as 4, and sub-orders in any other status
 * add nothing.
 */
fun PhoneParentOrderDetailModel.countDishes(): Int {
    return sub_order_list?.filter { it.status == "UNCONFIRMED" || it.status == "CONFIRMED" }
        ?.mapNotNull { subOrder ->
            subOrder.dishes_item_info?.items?.filter { dish -> dish.status == "normal" }
        }
        ?.flatten()
        ?.sumOf { it.quantity ?: 1 } ?: 0
}
