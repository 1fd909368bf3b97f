package com.fensaren.phone_checkout.split_order.model

import androidx.compose.runtime.MutableState
import com.fensaren.data.checkout.model.CalculateMethod
import com.fensaren.data.order.model.detail_v2.TaxModel

/**
 * An additional cost on the split-order screen; only a selectable (fixed amount) one can be left out
 * of the split.
 */
data class SplitAdditionalCost(
    val amount: MutableState<Long>,
    val name: String,
    val canSelect: Boolean,
    val isSelected: MutableState<Boolean>,
    val originAmount: Long,
    val callMethod: CalculateMethod?,
    val tax: TaxModel?,
)
