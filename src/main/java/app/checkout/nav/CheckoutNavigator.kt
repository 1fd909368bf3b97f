/*
 * Opens checkout screens through RouteNavigator by route path, attaching the order id or
 * serialized dish and discount data as named extras. The checkout and special-discount routes are
 * built with RouteNavigator.build and launched with the caller's Activity plus a fixed number, 2
 * or 32. The history route instead goes through RouteNavigator.navigate with a map and no
 * Activity.
 */
package app.checkout.nav

import android.app.Activity
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.shop.model.SpecialDiscountSettingModel
import router.RouteNavigator

/**
 * 结算模块导航封装。
 */
object CheckoutNavigator {

    /**
     * The order id is sent under the key order_id, the same key the history route uses.
     */
    fun navigateToCheckout(activity: Activity, orderId: String) {
        RouteNavigator.build("/phone_checkout/checkout")
            .withString("order_id", orderId)
            .navigation(activity, 2)
    }

    fun navigateToCheckoutHistory(orderId: String) {
        RouteNavigator.navigate(
            "/phone_checkout/checkout/history",
            mapOf("order_id" to orderId)
        )
    }

    fun navigateToSpecialDiscount(
        activity: Activity,
        dishList: List<CheckoutSplitDishesModel>,
        specialDiscountSettingList: List<SpecialDiscountSettingModel>?,
        isFeeV2: Boolean,
        isDishesInclusiveTax: Boolean,
        isTaxDiscounted: Boolean,
    ) {
        // Both lists are sent as strings made by GsonUtils.toJson under these exact keys. A null settings
        // list is handed to GsonUtils.toJson unchanged.
        RouteNavigator.build("/phone_checkout/special_discount")
            .withString("dish_list", GsonUtils.toJson(dishList))
            .withString("special_discount_setting_list", GsonUtils.toJson(specialDiscountSettingList))
            .withBoolean("is_fee_v2", isFeeV2)
            .withBoolean("is_dishes_inclusive_tax", isDishesInclusiveTax)
            .withBoolean("is_tax_discounted", isTaxDiscounted)
            .navigation(activity, 32)
    }
}
