/*
 * Holds one shared composable lambda that draws the top bar for the settlement history page.
 */
package com.fensaren.phone_common.settlement.page

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.R
import com.fensaren.phone_common.ui.view.AppTopBar

/**
 * 结算历史页的顶栏
 */
internal object SettlementHistoryLambda {

    /**
     * Because the lambda is stored as a value, every caller that passes it gets the same instance.
     */
    val settlementHistoryLambda: @Composable () -> Unit = {
        AppTopBar(title = stringResource(R.string.settlement_history), elevation = 1.dp)
    }

}
