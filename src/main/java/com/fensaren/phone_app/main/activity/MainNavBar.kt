/*
 * Draws the main screen's top bar from MainViewModel state. The shop and nickname column opens
 * shop selection, and the call-waiter link appears only while callServiceEnabledState is true.
 * While shopDialogState is true, a loading dialog covers the screen. The upgrade dialog is
 * composed on every pass.
 */
package com.fensaren.phone_app.main.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import app.navigation2.RoutePaths
import com.fensaren.phone_app.R
import com.fensaren.phone_app.main.ui.view.AppVersionUpgradeDialog
import com.fensaren.phone_app.main.view_model.MainViewModel
import com.fensaren.phone_common.ui.view.LoadingIndicator
import theme.AppColors
import theme.AppTypography

/** The main screen's top bar: the shop (tap to switch, answered as request 257), the user, the call-waiter entry. */
@Composable
fun MainNavBar() {
    // Needs MainActivity as the direct context, because shop selection is started from that
    // activity.
    val activity = LocalContext.current as MainActivity
    val viewModel: MainViewModel = viewModel()
    Row(
        modifier = Modifier.fillMaxWidth().background(Color.White).padding(16.dp, 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f).clickable { RoutePaths.navigateToSelectShop(activity) }) {
            Text(text = viewModel.shopNameState.value, style = AppTypography.title())
            Text(text = viewModel.nicknameState.value, style = AppTypography.body().copy(color = AppColors.textSecondary()))
        }
        if (viewModel.callServiceEnabledState.value) {
            Text(
                text = stringResource(R.string.main_call_waiter),
                style = AppTypography.body().copy(color = AppColors.accent()),
                modifier = Modifier.clickable { RoutePaths.callServiceRoute() }
            )
        }
    }
    if (viewModel.shopDialogState.value) {
        // onDismissRequest does nothing, so back presses and outside taps cannot close the loading
        // dialog; only clearing shopDialogState removes it.
        Dialog(onDismissRequest = {}) { LoadingIndicator() }
    }
    AppVersionUpgradeDialog()
}
