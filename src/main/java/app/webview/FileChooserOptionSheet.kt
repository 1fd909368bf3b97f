/*
 * Offers a bottom sheet with two full-width buttons, File and Camera, and leaves every action to
 * the caller: closing the sheet calls cancelOnClick and each button calls its own lambda.
 */
package app.webview

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.ui.view.CommonBottomSheet
import com.fensaren.phone_common.ui.view.ActionButton
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier

@Composable
fun showFileChooserOptionSheet(
    cancelOnClick: () -> Unit,
    fileOnClick: () -> Unit,
    cameraOnClick: () -> Unit
) {
    // Padding comes before height in each button's modifier chain, so the 50 dp height is measured
    // inside the 6 dp vertical padding, taking 62 dp in all.
    CommonBottomSheet(
        onCloseAction = cancelOnClick,
        content = {
            ActionButton(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).height(50.dp),
                text = "File",
                onClick = fileOnClick,
            )
            ActionButton(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).height(50.dp),
                text = "Camera",
                onClick = cameraOnClick,
            )
        })

}
