/*
 * Pairs a tips item with an editable amount and percent, plus Compose state for the tip text
 * shown.
 */
package com.fensaren.data.change_schedule.model

import androidx.compose.runtime.MutableState
import app.checkout.calc.PaymentChannelUtils.adyChannelSet

data class EnterTipsItemModel(
	val item: UnEnterTipsItemModel,
	var amount: Long,
	var percent: Double,
	val checkout_record_id: String,
	var tips_show: MutableState<String>,
	var payment_method: String?,
	var is_already_edited: Boolean = false,
) {
	/**
	 * Returns true as soon as any of the item's third-party payments is in adyChannelSet, and
	 * false for a null or empty list.
	 */
	fun isTipsNotAllowEdit(): Boolean {
		item.third_party_payment_list?.let { third_party_payment_list ->
			third_party_payment_list.forEach {
				if (adyChannelSet.contains(it)) {
					return true
				}
			}
		}
		return false
	}
}
