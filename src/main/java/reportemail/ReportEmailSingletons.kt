/*
 * Holds one shared composable lambda that draws an app top bar titled with the report's
 * send-to-my-email string at 1 dp elevation.
 */
package reportemail

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_report.R

object ReportEmailSingletons {
    val sendEmailButton: (@Composable () -> Unit) = {
        AppTopBar(
            title = stringResource(R.string.report_send_to_my_e_mail),
            elevation = 1.dp
        )
    }
}
