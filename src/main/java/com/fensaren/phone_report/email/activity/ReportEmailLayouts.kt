/*
 * Two Compose screens for sending a report by e-mail. The first is a form with an optional tip,
 * the period text, a notice for ranges over a month, and an address field. The second is a
 * confirmation screen whose button closes the activity. The form reads all of its state through
 * getters of ReportSendEmailViewModel, and its button calls saveConfig. Which screen is shown is
 * decided outside these functions.
 */
package com.fensaren.phone_report.email.activity

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_report.R
import com.fensaren.phone_report.email.view_model.ReportSendEmailViewModel
import reportemail.ReportEmailSingletons
import theme.AppColors
import theme.AppTypography

/** Send the report of the chosen period to an e-mail address. */
@Composable
fun reportEmailLayout() {
    // viewModel() returns the instance scoped to the current view-model store owner.
    val model: ReportSendEmailViewModel = viewModel()
    val context = LocalContext.current
    val style = AppTypography.body().copy(color = AppColors.textPrimary())
    Column(Modifier.fillMaxSize().background(Color.White)) {
        ReportEmailSingletons.sendEmailButton()
        // The tip shows while the tips state is true. Tapping it calls closeTips with the context,
        // with no ripple.
        if (model.getTipsVisibleState().value) {
            Text(
                stringResource(R.string.report_email_tips),
                Modifier.fillMaxWidth().background(AppColors.tipsBackground()).clickableNoIndication(onClick = { model.closeTips(context) }).padding(16.dp, 12.dp),
                style = AppTypography.tipsStyle().copy(color = AppColors.tipsText())
            )
        }
        Text(model.getDateRangeText(), Modifier.padding(16.dp), style = style)
        // This notice appears only while the view model flags the range as longer than a month.
        if (model.getRangeOverMonthState().value) Text(stringResource(R.string.report_email_range_over_month), Modifier.padding(horizontal = 16.dp), style = style)
        // Input is trimmed before it is stored, so spaces never reach the address. Each change
        // also clears the error message. The label shows that message, so it is empty unless an
        // error is set.
        OutlinedTextField(
            value = model.getEmailState().value,
            onValueChange = { model.setEmail(it.trim()); model.getErrorMessageState().value = "" },
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            singleLine = true,
            isError = model.getErrorMessageState().value.isNotEmpty(),
            label = { Text(model.getErrorMessageState().value) }
        )
        // Enabled only for a non-blank address. The format is not checked here.
        ActionButton(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            text = stringResource(R.string.report_send_to_my_e_mail),
            size = ButtonSize.Large,
            enabled = model.getEmailState().value.isNotBlank(),
            onClick = { model.saveConfig() }
        )
    }
}

@Composable
fun sendSuccessLayout() {
    // LocalContext must be the Activity itself here, or this cast throws.
    val activity = LocalContext.current as Activity
    Column(Modifier.fillMaxSize().background(Color.White)) {
        AppTopBar(title = stringResource(R.string.report_send_to_my_e_mail))
        Text(stringResource(R.string.report_email_sent), Modifier.padding(16.dp), style = AppTypography.body().copy(color = AppColors.textPrimary()))
        // This button only finishes the activity and sends nothing.
        ActionButton(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            text = stringResource(R.string.common_success),
            size = ButtonSize.Large,
            enabled = true,
            onClick = { activity.finish() }
        )
    }
}
