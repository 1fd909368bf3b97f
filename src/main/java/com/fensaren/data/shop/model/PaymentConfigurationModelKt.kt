/*
 * Classifies a PayChannelListModel by comparing its enum, and for some checks its method_enum,
 * with fixed strings. A null receiver makes every check return false. The checks can overlap: a
 * payments_hub channel with method_enum pax_si passes both isPaxPay and isPaymentsHub.
 * getDualPriceType returns the price_type of the first dual-price channel entry whose id occurs
 * inside the given channel id. It returns an empty string when dual_price, its list or a match is
 * missing.
 */
@file:JvmName("PaymentConfigurationModelKt")

package com.fensaren.data.shop.model

const val rounding_setting_mode_auto = "auto" //自动

//是否sunbay
fun PayChannelListModel?.isSunbayPay(): Boolean =
    this?.enum == "sunbay" && this?.method_enum == "pos"

//是否finix
fun PayChannelListModel?.isWyndMePay(): Boolean =
    this?.enum == "finix" && this?.method_enum == "cloud_in_person"

//是否pax
fun PayChannelListModel?.isPaxPay(): Boolean =
    this?.enum == "payments_hub" || this?.enum == "pax_store"

//是否giftcard
fun PayChannelListModel?.isGiftCardPay(): Boolean =
    this?.enum == "gift_card"

//是否ady
fun PayChannelListModel?.isAdyPaxPay(): Boolean =
    this?.enum == "ady"

//是否dime credit
fun PayChannelListModel?.isDimeCredit(): Boolean =
    this?.enum == "dime" && this?.method_enum == "credit"


//是否paymentshub
fun PayChannelListModel?.isPaymentsHub(): Boolean =
    this?.enum == "payments_hub" && this?.method_enum == "pax_si"

//是否stripe
fun PayChannelListModel?.isStripePay(): Boolean =
    this?.enum == "stripe" && this?.method_enum == "pos"


//是否adyen
fun PayChannelListModel?.isAdyenPay(): Boolean =
    this?.enum == "adyen" && this?.method_enum == "pos"


//是否dejavooPay
fun PayChannelListModel?.isDeJaVooPay(): Boolean =
    this?.enum == "ipos_pays"


//是否wallee
fun PayChannelListModel?.isWalLeePay(): Boolean =
    this?.enum == "2pos"


/**
 * 获取当前渠道客人价以及门店价的对应key
 */
fun PaymentConfigurationModel.getDualPriceType(payChannelId: String): String {
    // 取第一个id包含在渠道id中的配置
    val dualType: DualPriceTypeModel? =
        dual_price?.pay_channel_list?.firstOrNull { payChannelId.contains(it.id) }

    // Matching is by substring, so an entry with id "12" also matches payChannelId "3120". List
    // order therefore decides which entry wins.
    return dualType?.price_type ?: ""
}
