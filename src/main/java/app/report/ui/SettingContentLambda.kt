/*
 * Composable body that draws the Save button for the email report settings once loading has
 * completed. The button is enabled unless an enabled daily or monthly report has a blank email
 * entry. A click saves the config through the view model with the given activity.
 */
package app.report.ui

import android.app.Activity
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ScreenContainer
import com.fensaren.phone_report.R
import com.fensaren.phone_report.setting.view_model.EmailReportSettingViewModel

internal class SettingContentLambda(
    private val model: EmailReportSettingViewModel,
    private val activity: Activity
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Before loading completes nothing is drawn, so no button shows.
        if (model.loadState.value != LoadState.Completed) return

        // Saving is allowed only when every enabled report has all email fields filled in.
        val isShowErrorDaily = model.dailyEnabled.value
            && !model.dailyEmails.all { it.email.value.isNotBlank() }

        val isShowErrorMonthly = model.monthlyEnabled.value
            && !model.monthlyEmails.all { it.email.value.isNotBlank() }

        // For example, if daily is enabled and one daily email is blank, isShowErrorDaily is true
        // and the button is disabled. Blank entries under a disabled report are ignored.
        val isEnabled = isShowErrorDaily.not() && isShowErrorMonthly.not()

        ScreenContainer {
            ActionButton(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(id = R.string.common_save),
                size = ButtonSize.Large,
                enabled = isEnabled,
                onClick = {
                    if (isEnabled) {
                        model.saveConfig(activity)
                    }
                }
            )
        }
    }
}
