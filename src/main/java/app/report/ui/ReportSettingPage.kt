/*
 * Renders a report settings screen with a top bar and a single tappable row that routes to the
 * email report setting page. ReportSettingPage builds the Scaffold and passes the row's label and
 * a navigation lambda to SettingItemView. SettingItemView draws the label beside a right arrow and
 * runs the lambda when the row is clicked through clickableNoIndication.
 */
package app.report.ui

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.ui.view.AppTopBar
import androidx.compose.ui.res.stringResource
import router.RouteNavigator
import com.fensaren.phone_report.R
import theme.AppColors
import theme.AppTypography

/**
 * The content lambda discards Scaffold's padding values, which is what the lint suppression
 * covers.
 */
@Composable
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
fun ReportSettingPage() {

    // The route string passed to RouteNavigator must match the registered path of the email report
    // setting page, or the tap leads nowhere.
    Scaffold(
        topBar = {
            AppTopBar(title = stringResource(R.string.report_setting), elevation = 1.dp)
        },
        backgroundColor = Color.White,
        content = { _ ->
            SettingItemView(stringResource(R.string.report_email_setting)) { RouteNavigator.navigate("/phone_report/email_report_setting") }
        }
    )

}

@Composable
private fun SettingItemView(text: String, onClick: () -> Unit) {
    // The row has a fixed 60 dp height and horizontal padding only. The click modifier sits on the
    // whole row, so a tap anywhere on it navigates, not just on the text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .background(Color.White)
            .padding(horizontal = 16.dp, vertical = 0.dp)
            .clickableNoIndication(onClick = { onClick() }),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // weight(1f) gives the label all remaining width, which pushes the 16 dp arrow icon to the
        // trailing edge.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            style = AppTypography.body().copy(color = AppColors.textPrimary())
        )
        // Right arrow icon
        Image(
            painter = painterResource(id = R.drawable.ic_more_grey),
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
    }
}
