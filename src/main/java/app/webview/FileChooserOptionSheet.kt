package app.webview

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.ui.view.CommonBottomSheet
import com.fensaren.phone_common.ui.view.CommonButton

/**
 * Cancel is reached only through the sheet's close action; the File and Camera titles are fixed
 * English text.
 */
@Composable
fun showFileChooserOptionSheet(
    cancelOnClick: () -> Unit,
    fileOnClick: () -> Unit,
    cameraOnClick: () -> Unit
) {
    CommonBottomSheet(
        onCloseAction = cancelOnClick,
        content = {
            CommonButton(
                height = 50.dp,
                title = "File",
                isLoading = false,
                onClick = fileOnClick,
            )
            CommonButton(
                height = 50.dp,
                title = "Camera",
                isLoading = false,
                onClick = cameraOnClick,
            )
        })

}
