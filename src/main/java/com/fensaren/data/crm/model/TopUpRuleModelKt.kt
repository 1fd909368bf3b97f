/*
 * Derives a rule's rewards: it keeps only items flagged valid, then sums their amounts or joins
 * their display text with ", ".
 */
@file:JvmName("TopUpRuleModelKt")

package com.fensaren.data.crm.model

import app.format.MoneyFormatter
import util.isTrue

fun TopUpRuleModel.getRewardItems(): List<TopUpRuleRewardModel> {
    return reward_items?.filter { it.is_valid.isTrue() }.orEmpty()
}

fun TopUpRuleModel.getRewardAmount(): Long {
    // The emptiness check guards reduce, which throws on an empty list; amounts 500, null and 200
    // sum to 700.
    return if (getRewardItems().isNotEmpty()) {
        getRewardItems().map { it.amount ?: 0L }.reduce { sum, money -> sum + money }
    } else {
        0L
    }
}

fun TopUpRuleModel.getRewardContent(): String {
    return if (getRewardItems().isNotEmpty()) {
        getRewardItems().map { it.getRewardContent() }.reduce { a, b -> "$a, $b" }
    } else {
        ""
    }
}

fun TopUpRuleRewardModel.getRewardContent(): String {
    // Coupons show name and count, such as "Voucher ×2"; other types show the formatted amount.
    return if (type == "coupon") {
        "${resource_name.orEmpty()} ×${quantity ?: 0}"
    } else {
        MoneyFormatter.formatWithSymbol(amount ?: 0)
    }
}
