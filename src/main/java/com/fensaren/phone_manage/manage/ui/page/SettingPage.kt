/*
 * Draws the settings screen from the SettingViewModel of the nearest owner. The screen shows the
 * shop name, the version with the plan end date, and a notice while the expired flag is set. Below
 * these come rows that each open another screen, a switch for the new-order sound, the two policy
 * links, and a log-out button. Navigation goes through RoutePaths helpers, except for report
 * settings, which uses a route string directly. The sound switch reads a state held in
 * SettingEvent, but taps are handled by the view model.
 */
package com.fensaren.phone_manage.manage.ui.page

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_manage.R
import com.fensaren.phone_manage.manage.view_model.SettingViewModel
import app.navigation2.RoutePaths
import router.RouteNavigator
import setting.event.SettingEvent

/** Settings: shop and plan (with the expiring-soon notice), account, language, terminals, reports, settlement (batch, records, auto settlement, tips), new-order sound, policy links, log out. */
@Composable
fun SettingPage() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the same one
    // survives recompositions.
    val viewModel = viewModel<SettingViewModel>()
    val context = LocalContext.current
    Column(Modifier.fillMaxSize()) {
        AppTopBar(title = stringResource(R.string.manage_setting), elevation = 1.dp)
        Column(Modifier.padding(16.dp)) {
            Text(viewModel.shopName.value)
            // Version and plan end date share one line, separated by two spaces. expireDate fills
            // the format argument of the string.
            Text("${viewModel.versionName.value}  ${stringResource(R.string.manage_plan_expires, viewModel.expireDate.value)}")
            // Shown only while the view model's expired flag is true.
            if (viewModel.expired.value) Text(stringResource(R.string.manage_plan_expiring_soon))
            // Each pair is a label resource and a lambda that navigates. forEach draws one
            // clickable full-width row per pair, in this order.
            listOf(R.string.manage_account to { RoutePaths.accountRoute() }, R.string.manage_language to { RoutePaths.languageRoute() },
                R.string.manage_payment_terminals to { RoutePaths.openTerminalSetting() },
                R.string.report_setting to { RouteNavigator.navigate("/phone_report/report_setting") },
                R.string.end_batch_settlement to { RoutePaths.transactionSettlementRoute() }, R.string.settlement_settlement_record to { RoutePaths.settlementRecordListRoute() },
                R.string.settlement_auto_settlement to { RoutePaths.settlementSettingRoute() }, R.string.end_tips_entry to { RoutePaths.enterTipsRoute() }).forEach { (label, open) ->
                Text(stringResource(label), Modifier.fillMaxWidth().clickable { open() }.padding(vertical = 12.dp))
            }
            Row(Modifier.fillMaxWidth().padding(vertical = 12.dp)) {
                Text(stringResource(R.string.manage_new_order_sound), Modifier.weight(1f))
                // The new checked value is ignored. The switch moves only when
                // notificationSoundState changes after the view model handles the click.
                Switch(checked = SettingEvent.notificationSoundState.value, onCheckedChange = { viewModel.notificationSoundSwitcherClick(context) })
            }
            // The context is passed so the view model can open the page from this screen.
            Text(stringResource(R.string.manage_privacy_policy), Modifier.fillMaxWidth().clickable { viewModel.openPrivacyPolicy(context) }.padding(vertical = 12.dp))
            Text(stringResource(R.string.manage_user_agreement), Modifier.fillMaxWidth().clickable { viewModel.openUserAgreement(context) }.padding(vertical = 12.dp))
            // Logs out on the first tap. This page shows no confirmation.
            ActionButton(modifier = Modifier.fillMaxWidth().padding(top = 24.dp), text = stringResource(R.string.manage_log_out)) { viewModel.logout() }
        }
    }
}
