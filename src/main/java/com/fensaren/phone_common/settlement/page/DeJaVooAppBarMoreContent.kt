/*
 * Renders a tappable "more" text action in an app bar row from the settlement view model's state;
 * a tap only raises the showMoreMenu flag for other code to act on.
 */
package com.fensaren.phone_common.settlement.page

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_common.R
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.settlement.view_model.DeJaVooSettlementViewModel
import theme.AppColors
import theme.AppTypography

// App bar action: the "more" entry is only shown once loading has completed
@Composable
internal fun RowScope.DeJaVooAppBarMoreContent(
    viewModel: DeJaVooSettlementViewModel
) {
    // Reading loadState.value subscribes this composable, so the action appears as soon as the
    // state becomes Completed.
    if (viewModel.loadState.value == LoadState.Completed) {
        Text(
            stringResource(R.string.common_more),
            Modifier.clickableNoIndication {
                viewModel.showMoreMenu.value = true
            },
            style = AppTypography.actionTextStyle.copy(color = AppColors.actionTextColor)
        )
    }
}
