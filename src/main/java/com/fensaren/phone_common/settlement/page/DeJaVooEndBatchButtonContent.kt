/*
 * Shows a full-width large button for ending the batch; it is enabled only while unsettled
 * transactions exist, and a click raises the dialog flag rather than settling directly.
 */
package com.fensaren.phone_common.settlement.page

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_common.R
import com.fensaren.phone_common.settlement.view_model.DeJaVooSettlementViewModel
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.ButtonSize

@Composable
internal fun DeJaVooEndBatchButtonContent(
    viewModel: DeJaVooSettlementViewModel
) {
    // With an empty list the button stays disabled, so the end-batch dialog cannot be opened from
    // here.
    ActionButton(
        Modifier.fillMaxWidth(),
        stringResource(R.string.end_batch_settlement),
        size = ButtonSize.Large,
        enabled = viewModel.unsettledTransactions.isNotEmpty(),
        onClick = {
            viewModel.showEndBatchDialog.value = true
        }
    )
}
