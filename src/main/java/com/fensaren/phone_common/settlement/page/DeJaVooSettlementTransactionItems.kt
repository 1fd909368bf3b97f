/*
 * Acts as a function object for lazy list content: invoking it emits one transactionItem row per
 * entry of the view model's unsettledTransactions.
 */
package com.fensaren.phone_common.settlement.page

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.fensaren.phone_common.settlement.view_model.DeJaVooSettlementViewModel
import util.BoolUtils

/**
 * 交易记录列表
 */
internal class DeJaVooSettlementTransactionItems(
    val viewModel: DeJaVooSettlementViewModel
): (LazyListScope) -> Unit {

    override fun invoke(lazyListScope: LazyListScope) {
        // The second argument is true when the row's device_id equals currentDeviceId; the third
        // passes is_settled through BoolUtils.isTrue.
        lazyListScope.items(viewModel.unsettledTransactions) { transactionModel ->
            transactionItem(
                transactionModel,
                viewModel.currentDeviceId.value == transactionModel.device_id,
                BoolUtils.isTrue(transactionModel.is_settled)
            )
        }
    }
}
