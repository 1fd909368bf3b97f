/*
 * Stores the shop selection screen's top bar as a reusable composable lambda, titled with the
 * select shop string and given a 1 dp elevation.
 */
package com.fensaren.phone_manage.manage.ui.page

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_manage.R

object SelectShopComposables {
    val topBar: @Composable (() -> Unit) = {
        AppTopBar(
            title = stringResource(R.string.manage_select_shop),
            elevation = 1.dp
        )
    }
}
