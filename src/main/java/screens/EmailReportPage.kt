/*
 * Lays out the e-mail report settings inside BottomSheetHelper, whose sheet slot and page slot
 * each receive a sheet state and a scope. The sheet shows ReportSettingLanguageView with the
 * current language; HideSheetLambda and EmailEditLambda get that state and scope. The page's
 * bottom bar comes from SettingContentLambda, and its body comes from LoadStateContentLambda,
 * which is given the scaffold padding.
 */
package screens

import android.annotation.SuppressLint
import android.app.Activity
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import app.report.ui.EmailEditLambda
import app.report.ui.HideSheetLambda
import app.report.ui.LoadStateContentLambda
import app.report.ui.SettingContentLambda
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import com.fensaren.phone_report.R
import com.fensaren.phone_report.setting.view_model.EmailReportSettingViewModel
import reportsetting.ReportSettingLanguageView

/** Scheduled report e-mails: daily and monthly recipients and the report language, saved with the save button. */
@Composable
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
fun EmailReportPage() {
    // Both the sheet and the page read this one model instance.
    val model: EmailReportSettingViewModel = viewModel()
    // The cast requires LocalContext to be an Activity itself; a wrapped context throws
    // ClassCastException.
    val activity = LocalContext.current as Activity
    BottomSheetHelper(
        sheetContent = { state, scope ->
            ReportSettingLanguageView(model.language.value, HideSheetLambda(scope, state), EmailEditLambda(model, scope, state))
        },
        content = { state, scope ->
            Scaffold(
                topBar = { AppTopBar(title = stringResource(R.string.report_email_setting)) },
                bottomBar = { SettingContentLambda(model, activity)() },
                backgroundColor = Color.White,
                content = { LoadStateContentLambda(model, scope, state)(it) }
            )
        }
    )
}
