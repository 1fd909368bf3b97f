/*
 * Draws a tappable "more" label inside a row, but only once the view model's load state is
 * Completed. A tap first sets the view model's processing flag and then calls the settlement
 * history route with the current serial number.
 */
package com.fensaren.phone_common.settlement.page

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.navigation2.RoutePaths
import com.fensaren.phone_common.R
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.settlement.view_model.SettlementViewModel
import theme.AppColors
import theme.AppTypography

@Composable
internal fun RowScope.CommonMoreText(viewModel: SettlementViewModel) {
    // Any other load state composes nothing here, so the row gets no extra child.
    if (viewModel.loadState.value == LoadState.Completed) Text(
        modifier = Modifier.clickableNoIndication {
            // A tap opens the settlement history of the page's terminal.
            viewModel.processingFlag.value = true
            RoutePaths.transactionSettlementHistory(viewModel.serialNumber.value)
        },
        text = stringResource(R.string.common_more),
        style = AppTypography.body().copy(color = AppColors.text()),
    )
}
