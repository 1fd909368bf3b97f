/*
 * Loads the shop's payment settings and copies them into the view model's channel list, rounding,
 * special discounts and tip state. The result is returned as received, and on failure the model is
 * left untouched.
 */
package com.fensaren.phone_checkout.checkout.view_model

import com.fensaren.data.shop.model.ShopPaymentSettingModel
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.permissionTips

internal suspend fun paymentSettingsLoadCoroutine(model: CheckoutViewModel, user: User): Result<ShopPaymentSettingModel> {
    val shopPaymentSettingResult = model.shopRepository.getShopPaymentSetting(user.shopId)
    if (shopPaymentSettingResult.isSuccess) {
        val shopPaymentSetting = shopPaymentSettingResult.getOrThrow()
        model.shopPaymentSetting = shopPaymentSetting
        // Keeps only open channels and drops the listed method_enum and enum values, so those
        // channels are never offered here.
        shopPaymentSetting.pay_channel_list?.filter {
            it.is_open
                    && it.method_enum != "ecr"
                    && it.enum != "ezetap"
                    && it.method_enum != "pax_si"
                    && it.method_enum != "spin"
                    && it.method_enum != "tap_to_pay"
        }?.apply {
            // Replaced only when pay_channel_list is non-null; otherwise the previous channels
            // stay and still drive the selection below.
            model.payChannels.clear()
            model.payChannels.addAll(this)
        }
        // An empty channel list sets the selection to null.
        model.selectedPayChannel.value = model.payChannels.firstOrNull()
        model.roundingSetting = shopPaymentSetting.rounding_setting
        model.setSpecialDiscountSettings(shopPaymentSetting.special_discount_setting_list ?: emptyList())
        //checking if tips enabled and flaging
        model.seatDialogVisible =
            (shopPaymentSetting.tips?.enable == true && user.permissionTips())
        // Cleared first so a settings object without tip ratios leaves the list empty instead of
        // stale.
        model.seatNumbers.clear()
        shopPaymentSetting.tips?.ratios?.map { it.ratio }?.let {
            model.seatNumbers.addAll(it)
        }
    }
    return shopPaymentSettingResult
}
