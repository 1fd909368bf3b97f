/*
 * Draws an overlay of the camera preview inside one full-screen Box, where later children are
 * drawn over earlier ones. It places a transparent top bar, a centred 240 dp square with a white
 * border as the aiming frame and, only for two e-wallet scan-pay types, a bottom button that asks
 * ScanViewModel to switch cameras.
 */
package ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_scan.R
import com.fensaren.phone_scan.view_model.ScanViewModel

/**
 * Drawn over the camera preview: the title bar, the frame to hold the code in and, for the e-wallet
 * pay scans, the button that switches between the front and back cameras.
 */
@Composable
fun ScanScreen(scanType: String) {
    val viewModel: ScanViewModel = viewModel()
    Box(modifier = Modifier.fillMaxSize()) {
        AppTopBar(
            title = stringResource(R.string.scan_title),
            titleColor = Color.White,
            backgroundColor = Color.Transparent
        )
        // This Box has no content, so only its border is drawn and the preview stays visible
        // through the frame.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .size(240.dp)
                .border(2.dp, Color.White)
        )
        // The check is an exact string match: any other scanType, including an empty one, gets no
        // switch button.
        if (scanType == "ghl_e_wallet_scan_pay" || scanType == "rm_e_wallet_scan_pay") {
            TextButton(
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 48.dp),
                onClick = { viewModel.switchCamera() }
            ) {
                Text(stringResource(R.string.scan_switch_camera), color = Color.White)
            }
        }
    }
}
