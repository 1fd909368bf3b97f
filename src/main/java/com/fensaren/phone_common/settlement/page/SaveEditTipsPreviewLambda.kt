/*
 * Holds one shared composable lambda that draws the top bar for the tips edit preview page.
 */
package com.fensaren.phone_common.settlement.page

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.R
import com.fensaren.phone_common.ui.view.AppTopBar

/**
 * 提示编辑保存预览页的顶栏
 */
internal object SaveEditTipsPreviewLambda {

    /**
     * The title string is looked up during composition, so it follows the current locale whenever
     * the bar recomposes.
     */
    val saveEditTipsPreviewLambda: @Composable () -> Unit = {
        AppTopBar(title = stringResource(R.string.phone_tips_edit_preview), elevation = 1.dp)
    }

}
