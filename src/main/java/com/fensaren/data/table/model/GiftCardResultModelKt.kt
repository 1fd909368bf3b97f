package com.fensaren.data.table.model

import app.format.MoneyFormatter
import app.format.ResourceStrings
import com.fensaren.module_data.R

const val ViewPageInput = "ViewPageInput" // input number Page

const val ViewPageSelect = "ViewPageSelect"// select type of gift card page

const val ViewPageScan = "ViewPageScan"// scan page

const val ViewPageScanCamera = "ViewPageScanCamera"// Camera scan page

const val ViewPageReload = "ViewPageReload" // reload page

const val ViewPageCheckBalance = "ViewPageCheckBalance" // check balance page

const val ViewPageCheckout = "ViewPageCheckout" // gift card checkout page

const val ViewPageSendCardNumber = "ViewPageSendCardNumber"// send gift card number page

const val ViewPageSendCardNumberSelect = "ViewPageSendCardNumberSelect"// select type of send gift card number page

const val GiftCardTypeReload = "GiftCardTypeReload"

const val GiftCardTypeModifyReload = "GiftCardTypeModifyReload"

const val GiftCardTypeCheckBalance = "GiftCardTypeCheckBalance" // gift card balance page

const val GiftCardTypeCheckout = "GiftCardTypeCheckout" // gift card check out page

const val GiftCardTypeSendCardNumber = "GiftCardTypeSendCardNumber" // gift card send card number page

const val GiftCardTypeSale = "GiftCardTypeSale"

const val PhysicalCard = "physical"
const val DigitalCard = "digital"

const val SendCardNumberEmail = "SendCardNumberEmail" // send card number by email
const val SendCardNumberPhone = "SendCardNumberPhone" // send card number by phone

const val GiftCardOperateTypeCheckout = "checkout" //使用
const val GiftCardOperateTypeReload = "reload" //充值
const val GiftCardOperateTypeSale = "sales" //售卖


fun GiftCardInfoModel.getCardTypeName(): String {
    // Any card_type other than "physical", including null, gets the e-gift label.
    val cardTypeName = if (card_type == PhysicalCard) ResourceStrings.getString(
        R.string.gift_card_physical_gift_card
    ) else ResourceStrings.getString(
        R.string.gift_card_e_gift_card
    )
    return cardTypeName
}

fun GiftCardInfoModel.getName(): String {
    // Any operate type other than sales, including checkout, gets the reload label.
    val name = if (operate_type == GiftCardOperateTypeSale) ResourceStrings.getString(
        R.string.gift_card_card_sales
    ) else ResourceStrings.getString(R.string.gift_card_card_reload)
    return name
}

fun GiftCardInfoModel.getSalePrice(): Long {
    // Only sales use denomination; every other operate type, including checkout, uses
    // reload_amount, and null becomes 0.
    val price = if (operate_type == GiftCardOperateTypeSale) {
        denomination ?: 0
    } else {
        reload_amount ?: 0
    }
    return price
}

fun GiftCardInfoModel.getInfo(): String {
    // Mirrors getSalePrice, so the shown amount matches the price; the card number is always
    // masked.
    val desc = if (operate_type == GiftCardOperateTypeSale) {
        val formatPrice = MoneyFormatter.formatAmount(denomination ?: 0)
        val number = "${ResourceStrings.getString(R.string.gift_card_denomination)}: ${formatPrice}\n${
            ResourceStrings.getString(
                R.string.gift_card_card_number
            )
        }: ${maskCardNumber(card_number)}"
        number
    } else {
        val formatPrice = MoneyFormatter.formatAmount(reload_amount ?: 0)
        val number = "${ResourceStrings.getString(R.string.gift_card_reload_amount)}: ${formatPrice}\n${
            ResourceStrings.getString(
                R.string.gift_card_card_number
            )
        }: ${
            maskCardNumber(card_number)
        }"
        number
    }
    return desc
}

fun maskCardNumber(input: String): String {
    // 1. Remove all non-numeric characters (handles spaces or dashes just in case)
    val numericOnly = input.filter { it.isDigit() }
    // Only an empty input returns an empty string; input with no digits, such as "AB", still
    // becomes "****".
    return if (input.isNotEmpty()) {
        // 2. Use takeLast(4) to get the final digits
        val lastFour = if (numericOnly.length >= 4) {
            numericOnly.takeLast(4)
        } else {
            numericOnly
        }
        // 3. Prepend four asterisks
        "****$lastFour"
    } else {
        ""
    }
}
