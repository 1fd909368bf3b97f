/*
 * Provides the top bar for the printer connection guide screen as a stored composable lambda. It
 * shows a localized title from resources with a 1 dp elevation.
 */
package com.fensaren.phone_printer.bluetooth_printer.ui.page

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_printer.R

object PrinterConnectGuidePageComposables {

    /**
     * 顶部标题栏
     */
    val connectGuideContent: @Composable () -> Unit = {
        AppTopBar(
            title = stringResource(R.string.printer_connect_the_printer),
            elevation = 1.dp
        )
    }
}
