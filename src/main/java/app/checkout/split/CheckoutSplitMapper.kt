/*
 * Turns an order detail into editable split-payment state and back into checkout request items.
 * The two map builders produce string-keyed maps whose Compose state fields (amount, quantity,
 * selection) the split screen can change. toCheckoutAdditionalCosts and toCheckoutDishes later
 * read those states and emit only what should be charged. toSpecTexts builds the display lines for
 * a dish's spec and extras.
 */
package app.checkout.split

import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.paymentInfo
import com.fensaren.phone_checkout.split_order.model.SplitAdditionalCost
import com.fensaren.phone_checkout.split_order.model.SplitDish
import com.fensaren.phone_common.ext.isNotDefaultName
import app.format.MoneyFormatter

/**
 * Only fixed_amount costs keep their amount and can be toggled. Any other calculation method
 * starts at amount 0, is not selectable and stays selected, so it is always sent with its call
 * method and tax.
 */
fun PhoneParentOrderDetailModel.toAdditionalCostMap(): Map<String, SplitAdditionalCost> {
    return mutableMapOf<String, SplitAdditionalCost>().apply {
        // Keys are cost names, so two costs with the same name, or two unnamed costs, collapse
        // into one entry, with the later replacing the earlier.
        payment?.paymentInfo?.unpaid_additional_costs?.forEach { item ->
            val key = item.name.orEmpty()
            put(key, SplitAdditionalCost(
                amount = mutableStateOf(if (item.cal_method?.taken_type == "fixed_amount") item.amount else 0L),
                name = item.name.orEmpty(),
                canSelect = item.cal_method?.taken_type == "fixed_amount",
                isSelected = mutableStateOf(true),
                originAmount = item.amount,
                callMethod = item.cal_method,
                tax = item.tax
            ))
        }
    }
}

fun PhoneParentOrderDetailModel.toSplitDishMap(): Map<String, SplitDish> {
    return mutableMapOf<String, SplitDish>().apply {
        // Only normal dishes in CONFIRMED or UNCONFIRMED sub-orders are offered. Each starts
        // unselected, holding its full quantity and sub-total in state. Entries are keyed by dish
        // id, so a repeated id keeps only the last dish seen.
        sub_order_list
            ?.filter { it.status == "CONFIRMED" || it.status == "UNCONFIRMED" }
            ?.forEach { subOrder ->
                subOrder.dishes_item_info?.items
                    ?.filter { it.status == "normal" }
                    ?.forEach { dish ->
                        put(dish.id.orEmpty(), SplitDish(
                            mutableStateOf(dish.fare?.sub_total ?: 0L),
                            mutableStateOf(dish.quantity ?: 0),
                            mutableStateOf(false),
                            dish.id ?: "0",
                            dish.spu_name.orEmpty(),
                            dish.toSpecTexts(),
                            dish.quantity ?: 0,
                            dish.fare?.item_sale_price ?: 0L,
                            subOrder.id.orEmpty(),
                            dish.spec?.name,
                            dish.extra_needing_list,
                            dish.extra_option_list,
                            dish
                        ))
                    }
            }
    }
}

/**
 * Lines come in this order: the spec name unless isNotDefaultName rejects it, then each option
 * value name, then each needing value as its name plus formatted sale price, with a missing price
 * formatted as 0.
 */
fun DishItem.toSpecTexts(): List<String> {
    return mutableListOf<String>().apply {
        if (spec?.name.isNotDefaultName()) {
            add(spec?.name.orEmpty())
        }
        extra_option_list?.filter { data -> data.values?.isNotEmpty() == true }?.flatMap { data -> data.values.orEmpty() }?.map { option ->
            option.name.orEmpty()
        }?.also(this::addAll)
        extra_needing_list?.filter { data -> data.values?.isNotEmpty() == true }?.flatMap { data -> data.values.orEmpty() }?.map { item ->
            "${item.name} ${MoneyFormatter.formatWithSymbol(item.sale_price ?: 0L)}"
        }?.also(this::addAll)
    }
}

/**
 * Non-selectable costs pass unconditionally, while selectable ones pass only while isSelected is
 * true. The amount sent is the current state value, not originAmount.
 */
fun Map<String, SplitAdditionalCost>.toCheckoutAdditionalCosts(): List<CheckoutSplitAdditionalCostModel> =
    values.filter { data -> if (data.canSelect) data.isSelected.value else true }.map { item ->
        CheckoutSplitAdditionalCostModel(
            name = item.name,
            amount = item.amount.value,
            callMethod = item.callMethod,
            tax = item.tax
        )
    }

/**
 * Only selected dishes are sent, with the quantity currently held in state. A null spec name
 * becomes empty, and every item gets the same isFeeV2 flag.
 */
fun Map<String, SplitDish>.toCheckoutDishes(isFeeV2: Boolean): List<CheckoutSplitDishesModel> =
    values.filter { data -> data.isSelected.value }.map { item ->
        CheckoutSplitDishesModel(
            sub_order_id = item.sub_order_id,
            id = item.dish_id,
            quantity = item.quantity.value,
            spu_name = item.dish_name,
            spu_sale_price = item.dish_price,
            spec_name = item.spec_name.orEmpty(),
            extra_needing_list = item.extra_needing_list,
            extra_option_list = item.extra_option_list,
            dishesItem = item.dishesItem,
            isFeeV2 = isFeeV2
        )
    }
