/*
 * Holds one shared composable lambda that draws the top bar for the automatic settlement settings
 * page.
 */
package com.fensaren.phone_common.settlement.page

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.R
import com.fensaren.phone_common.ui.view.AppTopBar

/**
 * 结算设置页的顶栏
 */
internal object SettlementSettingLambda {

    /**
     * The 1.dp elevation matches the other settlement top bars, so these pages share the same
     * header look.
     */
    val settlementSettingLambda: @Composable () -> Unit = {
        AppTopBar(title = stringResource(R.string.settlement_auto_settlement), elevation = 1.dp)
    }

}
