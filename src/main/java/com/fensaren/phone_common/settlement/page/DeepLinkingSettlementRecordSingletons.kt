/*
 * Holds one composable lambda that draws the app top bar, titled with the settlement record
 * string, at 1 dp elevation.
 */
package com.fensaren.phone_common.settlement.page

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.R
import com.fensaren.phone_common.ui.view.AppTopBar

private object DeepLinkingSettlementRecordSingletons {
    val titleLambda = @Composable {
        val string = stringResource(R.string.settlement_settlement_record)
        AppTopBar(title = string, elevation = 1.dp)
    }
}
