/*
 * Shows the shop's tips setting as read-only text: a title bar and two label-value rows. One row
 * shows whether tips are on and the other lists the suggested rates, both read from
 * TipsSettingViewModel.
 */
package com.fensaren.phone_checkout.tips.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.tips.viewmodel.TipsSettingViewModel
import com.fensaren.phone_common.ui.view.AppTopBar
import theme.AppColors
import theme.AppTypography

@Composable
fun TipsSettingPage(onBack: () -> Unit) {
    val vm: TipsSettingViewModel = viewModel()
    Column(Modifier.fillMaxSize().background(AppColors.background())) {
        AppTopBar(title = stringResource(R.string.tips_setting_title), onBack = onBack)
        Column(Modifier.fillMaxWidth().background(AppColors.surface())) {
            // Only the displayed text follows the flag; the row offers no control to switch it.
            TipsSettingRow(stringResource(R.string.tips_setting_enable),
                stringResource(if (vm.tipsEnabled) R.string.tips_setting_on else R.string.tips_setting_off))
            Divider(color = AppColors.divider())
            TipsSettingRow(stringResource(R.string.print_tips_suggested),
                vm.tipsRatios.joinToString(" / ") { "$it%" }.ifEmpty { stringResource(R.string.common_empty) })
        }
    }
}

@Composable
private fun TipsSettingRow(label: String, value: String) {
    // The label takes the leftover width, so the value sits at the end of the row.
    Row(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(label, Modifier.weight(1f), style = AppTypography.body().copy(color = AppColors.textPrimary()))
        Text(value, style = AppTypography.body().copy(color = AppColors.textSecondary()))
    }
}
