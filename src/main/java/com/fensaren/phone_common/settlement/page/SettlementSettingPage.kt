/*
 * Edits and saves the auto batch settlement setting. The switch and the time field work on local
 * copies of the view model's current setting. Save hands both values to the view model, and when
 * enabled also saves the setting model.
 */
package com.fensaren.phone_common.settlement.page

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.R
import com.fensaren.phone_common.settlement.view_model.SettlementSettingViewModel
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.ButtonSize

/** Auto batch settlement: on or off, and the daily time ("HH:mm") it runs at. */
@Composable
fun SettlementSettingPage() {
    val viewModel = viewModel<SettlementSettingViewModel>()
    val setting = viewModel.autoBatchSettingState.value
    // Keyed on the setting object, so local edits are replaced whenever the view model publishes a
    // new setting.
    var enabled by remember(setting) { mutableStateOf(setting.enable) }
    var time by remember(setting) { mutableStateOf(setting.time) }
    Column(Modifier.fillMaxSize()) {
        // Drawn above the form.
        SettlementSettingLambda.settlementSettingLambda()
        Column(Modifier.padding(16.dp)) {
            Row(Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.settlement_auto_settlement), Modifier.weight(1f))
                Switch(checked = enabled, onCheckedChange = { enabled = it })
            }
            // The time text is not checked here; when the switch is off the field hides but keeps
            // its last value.
            if (enabled) OutlinedTextField(value = time, onValueChange = { time = it }, label = { Text("HH:mm") })
            ActionButton(
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                text = stringResource(R.string.common_save),
                size = ButtonSize.Large,
                onClick = {
                    viewModel.save(enabled, time)
                    if (enabled) viewModel.saveAutoBatchSettlementSettingModel()
                },
            )
        }
    }
}
