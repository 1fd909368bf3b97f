/*
 * Adds one lazy-list row per unsettled transaction, drawn with settlementItem. A row is marked
 * selected when its device_id equals the current serial number, and settled when is_settled passes
 * isTrue.
 */
package com.fensaren.phone_common.settlement.page

import androidx.compose.foundation.lazy.LazyListScope
import com.fensaren.phone_common.settlement.view_model.SettlementViewModel
import util.isTrue

internal class SettlementItemsLambda(private val viewModel: SettlementViewModel) : Function1<LazyListScope, Unit> {
    override fun invoke(p1: LazyListScope) = addItems(p1)
    fun addItems(lazyListScope: LazyListScope) {
        // This reference is read once per call. Every row then indexes into that same list.
        val items = viewModel.unSettledTransactions
        // A null key makes rows keyed by position, so removing one row shifts the keys of every
        // row after it.
        lazyListScope.items(
            count = items.size,
            key = null,
            contentType = { _ -> null },
            itemContent = { index ->
                val item = items[index]
                settlementItem(
                    item = item,
                    isSelected = viewModel.serialNumber.value == item.device_id,
                    isSettled = item.is_settled.isTrue(),
                )
            },
        )
    }
}
