/*
 * Keeps one top-bar composable lambda for the dish selection page: an app bar titled with the
 * select-product string and a 1.dp elevation, created once per process.
 */
package com.fensaren.phone_common.printer.activity

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.R
import com.fensaren.phone_common.ui.view.AppTopBar

internal object KitchenSelectDishPrintPageSingletons {
    val topBar: @Composable () -> Unit = {
        AppTopBar(
            title = stringResource(R.string.select_product),
            elevation = 1.dp,
        )
    }
}
