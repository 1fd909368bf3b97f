/*
 * Maps receipt type keys to OrderReceipt values and provides one fixed sample dish, along with a
 * three-entry list built from it.
 */
package app.printing

import com.fensaren.data.checkout.model.AdditionalCostsList
import com.fensaren.data.order.model.detail_v2.DishesFare
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.Spec
import com.fensaren.data.printer.constant.OrderReceipt

object ReceiptConstants {
    /**
     * A lookup with a key that is not listed here returns null.
     */
    val receiptTypes = mapOf(
        "customer_dine_in" to OrderReceipt.customer_dine_in,
        "customer_take_away" to OrderReceipt.customer_take_away,
        "customer_delivery" to OrderReceipt.customer_delivery,
        "customer_self_pick_up" to OrderReceipt.customer_self_pick_up,
        "customer_self_delivery" to OrderReceipt.customer_self_delivery,
        "pre_checkout" to OrderReceipt.pre_checkout,
        "checkout" to OrderReceipt.checkout,
        "report" to OrderReceipt.report,
        "temporary_table_code" to OrderReceipt.temporary_table_code,
        "refund" to OrderReceipt.refund
    )

    /**
     * Fills the weighing, spec, fee and discounted price fields, but leaves dishPrice and
     * purchaseFormat null.
     */
    val sampleDish = DishesItem(
        discountedPrice = DishesFare(price = 111222L),
        spec = Spec(name = "Default"),
        dishPrice = null,
        purchaseFormat = null,
        condimentRetailPrice = 2,
        dishName = "Beef and Mushroom Burg Turkish (Big)",
        hasWeighting = true,
        netWeight = 1.23,
        unitOfWeight = "kg",
        additionalCostsList = AdditionalCostsList(fee = 1000, feeCause = "test dish discount")
    )
    /**
     * The list holds three references to the one sampleDish object, not three separate copies.
     */
    val sampleDishes = listOf(
        sampleDish,
        sampleDish,
        sampleDish
    )

}
