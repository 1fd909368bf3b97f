/*
 * Builds the email report settings screen as one lazy list: a language row whose clicks go to the
 * caller, then a daily and a monthly group. Each group is a switch and, while the switch is on,
 * one text field per address plus an add link. All of this state lives in the view model as
 * Compose state objects. The list reads and writes them in place, so each edit, toggle or added
 * row recomposes the screen without any callback to the model.
 */
package app.report.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_report.R
import com.fensaren.phone_report.setting.model.EmailSettingItemModel
import com.fensaren.phone_report.setting.view_model.EmailReportSettingViewModel
import theme.AppColors
import theme.AppTypography

@Composable
fun EmailReportContent(paddingValues: PaddingValues, onLanguageClick: () -> Unit) {
    // viewModel() returns the instance scoped to the current owner, so the switches and address
    // lists outlive recomposition and configuration changes.
    val model: EmailReportSettingViewModel = viewModel()
    // Strings are resolved here in composable scope because the LazyColumn builder and emailGroup
    // are not composable and cannot call stringResource.
    val addLabel = stringResource(R.string.report_add_email)
    val errorText = stringResource(R.string.report_enter_correct_e_mail)
    val dailyTitle = stringResource(R.string.report_daily_email)
    val monthlyTitle = stringResource(R.string.report_monthly_email)
    LazyColumn(Modifier.fillMaxSize().padding(paddingValues)) {
        item {
            Row(
                Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 16.dp).clickableNoIndication(onClick = onLanguageClick),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(stringResource(R.string.manage_language), style = AppTypography.body().copy(color = AppColors.textPrimary()))
                Text(model.language.value, style = AppTypography.body().copy(color = AppColors.textPrimary()))
            }
        }
        // Both groups take new rows from the same newEmailItem factory; the list passed in decides
        // which group a row joins.
        emailGroup(dailyTitle, model.dailyEnabled, model.dailyEmails, addLabel, errorText, model::newEmailItem)
        emailGroup(monthlyTitle, model.monthlyEnabled, model.monthlyEmails, addLabel, errorText, model::newEmailItem)
    }
}

private fun LazyListScope.emailGroup(
    title: String,
    enabled: MutableState<Boolean>,
    emails: SnapshotStateList<EmailSettingItemModel>,
    addLabel: String,
    errorText: String,
    newItem: () -> EmailSettingItemModel,
) {
    item {
        Row(Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(title, Modifier.weight(1f), style = AppTypography.body().copy(color = AppColors.textPrimary()))
            // Toggling writes straight into the model's state and does nothing else.
            Switch(checked = enabled.value, onCheckedChange = { enabled.value = it })
        }
    }
    // While the switch is off, the builder returns before adding the fields and the add link, so
    // the addresses are hidden but kept in the list and reappear unchanged when the switch is
    // turned back on.
    if (!enabled.value) return
    // Each edit trims the text, so spaces can never stay in an address, and clears the error flag;
    // that flag is set outside this file, and while it is set the field turns red and shows
    // errorText as its label.
    itemsIndexed(emails) { _, item ->
        OutlinedTextField(
            value = item.email.value,
            onValueChange = { item.email.value = it.trim(); item.isShowErrorTips.value = false },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
            singleLine = true,
            isError = item.isShowErrorTips.value,
            label = if (item.isShowErrorTips.value) ({ Text(errorText) }) else null
        )
    }
    // The add link appends a fresh row from newItem; it is shown only while the group is on
    // because it comes after the early return.
    item {
        Text(
            addLabel,
            Modifier.padding(16.dp).clickableNoIndication(onClick = { emails.add(newItem()) }),
            style = AppTypography.body().copy(color = AppColors.primary())
        )
    }
}
