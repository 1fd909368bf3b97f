/*
 * Renders a full-width, large end-batch-settlement button that is enabled only while unsettled
 * transactions exist. Each click checks the serial number first. If it is blank, the
 * please-connect message goes into statusMessage and no settlement starts. Otherwise the activity
 * is passed to clickBatchSettlement.
 */
package com.fensaren.phone_common.settlement.page

import android.app.Activity
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.blankj.utilcode.util.StringUtils
import com.fensaren.phone_common.R
import com.fensaren.phone_common.settlement.view_model.SettlementViewModel
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.ButtonSize

@Composable
internal fun EndBatchSettlementButton(viewModel: SettlementViewModel, activity: Activity) {
    ActionButton(
        modifier = Modifier.fillMaxWidth(),
        text = stringResource(R.string.end_batch_settlement),
        enabled = viewModel.unSettledTransactions.isNotEmpty(),
        size = ButtonSize.Large,
        onClick = {
            viewModel.serialNumber.value.let { serialNumber ->
                if (serialNumber.isBlank()) viewModel.statusMessage.value = StringUtils.getString(R.string.phone_please_connect_the_pax)
                else viewModel.clickBatchSettlement(activity)
            }
        },
    )
}
