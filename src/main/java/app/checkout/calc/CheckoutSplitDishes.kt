/*
 * Extension functions over split checkout dishes that total their special discounts, work out
 * per-dish pre-tax prices, merge matching lines and build the inputs for the fee-v2 calculation.
 * toFeeV2DiscountDishes draws the others together: each dish supplies priceOfDish for cash and for
 * card, dishDiscountTotal with the tax-inclusive flag off, and its raw special discount.
 * applyDiscountDetails returns models whose discount amounts already cover the whole quantity, so
 * passing them to the summing functions would multiply by quantity a second time.
 */
package app.checkout.calc

import app.format.MoneyFormatter
import com.fensaren.data.checkout.fee.model.CalcTaxModel
import com.fensaren.data.checkout.fee.model.DishDiscountDetailListItemModel
import com.fensaren.data.checkout.fee.model.FeeV2CalcOrderDiscountDishModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import util.BoolUtils
import java.math.BigDecimal

/**
 * Sums the per-unit discount amount times quantity. A dish without special_discount adds
 * nothing. Unlike sumDiscountAmount, the tax mode is never considered.
 */
fun List<CheckoutSplitDishesModel>.sumSpecialDiscountAmount(): Long {
    // A null special_discount adds 0. For example, amount 150 with quantity 3 adds 450.
    var discount = 0L
    for (splitDishes in this) {
        discount += (splitDishes.special_discount?.amount ?: 0) * splitDishes.quantity
    }
    return discount
}

/**
 * Wraps this one dish in a list, so the result is the chosen discount value times quantity, or 0
 * when there is no special_discount.
 */
fun CheckoutSplitDishesModel.dishDiscountTotal(isDishesInclusiveTax: Boolean): Long {
    return listOf(this).sumDiscountAmount(isDishesInclusiveTax)
}

/**
 * Fee-v2 discounts always use amount. Otherwise totalAmount is taken when dish prices include tax.
 * Either value is multiplied by quantity.
 */
fun List<CheckoutSplitDishesModel>.sumDiscountAmount(isDishesInclusiveTax: Boolean): Long {
    var discount = 0L
    for (splitDishes in this) {
        // Example with quantity 2, amount 100 and totalAmount 120: a fee-v2 discount adds 200;
        // otherwise it adds 240 when isDishesInclusiveTax is true and 200 when it is false.
        discount += splitDishes.special_discount?.let {
            (when {
                it.isFeeV2 -> it.amount
                else -> when {
                    isDishesInclusiveTax -> it.totalAmount
                    else -> it.amount
                }
            } *
                    splitDishes.quantity)
        } ?: 0L
    }
    return discount
}

/**
 * 返回分离菜品的价格，isFeeV2会在内部做转换
 */
fun CheckoutSplitDishesModel.priceOfDish(isCardPrice: Boolean = false): Number {
    var beforeTaxPriceHP = ""
    var price: Long = 0
    // The dual-price path runs only when dual pricing is enabled and dual_price_list has entries;
    // a missing or empty list falls through to the single-fare branches.
    if (this.dualPriceEnable && BoolUtils.isTrue(this.dishesItem?.fare?.dual_price_list?.isNotEmpty())) {
        // The cash_price entry is the default. The card_price entry replaces it only when a card
        // price is requested and such an entry exists, so a card request without one gets the cash
        // figures. If neither entry exists, selectedPrice is null and the branches below give 0.
        var selectedPrice = this.dishesItem?.fare?.dual_price_list?.firstOrNull { it.type == "cash_price" }
        val cardPrice = this.dishesItem?.fare?.dual_price_list?.firstOrNull { it.type == "card_price" }
        if (isCardPrice && cardPrice != null) {
            selectedPrice = cardPrice
        }
        selectedPrice?.item_price_pre_tax_hp?.let { beforeTaxPriceHP = it }
        return if (this.isFeeV2 && beforeTaxPriceHP.isNotEmpty() && beforeTaxPriceHP != "0") {
            // 高精度金额转真实金额位数
            BigDecimal(beforeTaxPriceHP)
                .multiply(MoneyFormatter.amountScaleDecimal).toDouble()
        } else if (BoolUtils.isTrue(this.dishesItem?.is_inclusive_tax)) {
            // For a tax-inclusive dish, the tax is removed from the sale price, so 1100 with tax
            // 100 gives 1000. Missing fields count as 0.
            price = (BigDecimal.valueOf(selectedPrice?.item_sale_price ?: 0)
                .subtract(BigDecimal.valueOf(selectedPrice?.item_price_tax ?: 0))).toLong()
            price
        } else {
            selectedPrice?.item_sale_price?.let { price = it }
            price
        }
    } else if (isCardPrice) {
        // requested cardPrice but not dualPrice.
        return 0
    } else {
        // Uses the same order of checks as the dual-price branch, but reads the dish's own fare
        // instead of a dual-price entry.
        this.dishesItem?.fare?.item_price_pre_tax_hp?.let { beforeTaxPriceHP = it }
        return if (this.isFeeV2 && beforeTaxPriceHP.isNotEmpty() && beforeTaxPriceHP != "0") {
            val preTaxPriceHp = this.dishesItem?.fare?.item_price_pre_tax_hp ?: "0.0"
            BigDecimal(preTaxPriceHp).multiply(MoneyFormatter.amountScaleDecimal).toDouble()
        } else if (BoolUtils.isTrue(this.dishesItem?.is_inclusive_tax)) {
            price = (BigDecimal.valueOf(this.dishesItem?.fare?.item_sale_price ?: 0)
                .subtract(BigDecimal.valueOf(this.dishesItem?.fare?.item_price_tax ?: 0))).toLong()
            price
        } else {
            this.dishesItem?.fare?.item_sale_price?.let { price = it }
            price
        }
    }
}

/**
 * Lines are grouped when their id, sub-order, names, extras, special discount and seat number all
 * match. A missing seat number counts as an empty seat. groupBy keeps groups in the order of their
 * first line.
 */
fun List<CheckoutSplitDishesModel>.mergeSameDishes(): List<CheckoutSplitDishesModel> {
    return this.groupBy {
        it.id + it.sub_order_id + it.spu_name + it.spec_name + it.extra_needing_list + it.extra_option_list + it.special_discount + (it.dishesItem?.seat_number
            ?: "")
    }.map {
        if (it.value.size > 1) {
            // The quantity becomes the number of lines in the group, not the sum of their
            // quantities. Three matching lines give one copy with quantity 3.
            it.value.first().copy().apply { quantity = it.value.size }
        } else {
            // A line with no match is copied and keeps its own quantity.
            it.value.first().copy()
        }
    }
}

/**
 * Builds a new model carrying only the ids, quantity, scaled special discount and
 * dish_order_discount; every other field takes its constructor default. Discount amounts become
 * line totals by multiplying by quantity. amountBeforeRound is divided by amountScaleDecimal,
 * the reverse of the multiply in priceOfDish.
 */
fun CheckoutSplitDishesModel.applyDiscountDetails(
    dishOrderDiscountList: List<DishDiscountDetailListItemModel>?
): CheckoutSplitDishesModel {
    // dish_order_discount is the amount of the first entry whose id equals dishesItem's id. It is
    // null when the list is null or no entry matches. For example, a discount amount of 50 with
    // quantity 3 becomes 150.
    return CheckoutSplitDishesModel(
        sub_order_id = sub_order_id,
        id = id,
        quantity = quantity,
        special_discount = special_discount?.let { discount ->
            discount.copy(
                amount = discount.amount * quantity,
                totalAmount = discount.totalAmount * quantity,
                taxDiscountAmount = discount.taxDiscountAmount * quantity,
                // 存放没有round过的金额数据,方便normalize的时候再重新round
                amountBeforeRoundHP = BigDecimal(discount.amountBeforeRound.toString()).divide(
                    MoneyFormatter.amountScaleDecimal
                )
                    .toString()
            )
        },
        dish_order_discount = dishOrderDiscountList?.firstOrNull { it.id == dishesItem?.id }?.amount
    )
}

/**
 * Each dish is converted on its own against the same discount list.
 */
fun List<CheckoutSplitDishesModel>.applyDiscountDetailsToDishes(
    dishOrderDiscountList: List<DishDiscountDetailListItemModel>?
): List<CheckoutSplitDishesModel> {
    return map {
        it.applyDiscountDetails(dishOrderDiscountList)
    }
}

fun List<CheckoutSplitDishesModel>.toFeeV2DiscountDishes(): List<FeeV2CalcOrderDiscountDishModel> {
    return map {
        FeeV2CalcOrderDiscountDishModel(
            id = it.dishesItem?.id ?: "",
            dishPriceBeforeTax = it.priceOfDish().toDouble(),
            dishQuantity = it.quantity,
            shareQuantityDenominator = 1,
            shareQuantityNumerator = it.quantity,
            totalDishDiscount = it.dishDiscountTotal(false),
            isTaxFree = BoolUtils.isTrue(it.dishesItem?.is_tax_free),
            specialDiscountName = it.special_discount?.name ?: "",
            special_discount_amount_d = it.special_discount?.amountBeforeRound ?: 0.toDouble(),
            fareItemSalePrice = it.dishesItem?.fare?.item_sale_price ?: 0,
            dualPriceEnable = it.dualPriceEnable,
            dishPriceBeforeTaxCard = it.priceOfDish(true).toDouble(),
            taxModels = it.dishesItem?.fare?.taxes?.map { tax ->
                CalcTaxModel(
                    taxName = tax.name ?: "",
                    taxRate = if (!tax.rate.isNullOrEmpty()) tax.rate.toDouble() else 0.toDouble()
                )
            },
            isInclusiveTax = it.dishesItem?.is_inclusive_tax,
            dishTotalSalePrice = it.dishesItem?.fare?.sub_total ?: 0
        )
    }
}
