/*
 * Shows a modal upgrade notice driven by the main view model's upgrade popup rule, with a warning
 * icon, a title, scrollable body text and, only when the rule's button event is "redirect", a
 * button that opens the rule's link. The rule's canClose value, passed through orFalse, decides
 * whether back press and outside taps may dismiss, and is also passed as needDisableButton.
 * Visibility comes from the view model on each recomposition, and dismissing both hides the dialog
 * and records a manual close there.
 */
package com.fensaren.phone_app.main.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.Utils
import com.fensaren.phone_app.R
import com.fensaren.phone_app.main.view_model.MainViewModel
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.ConfirmDialog
import util.orFalse
import link.LinkOpeners
import theme.AppTypography

@Composable
fun AppVersionUpgradeDialog() {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so this dialog
    // reads and writes the same upgrade state as other composables under that owner.
    val viewModel: MainViewModel = viewModel()
    // usePlatformDefaultWidth is false so the fixed 319dp width set below takes effect instead of
    // the platform's default dialog width.
    val dialogProperties = DialogProperties(
        dismissOnBackPress = viewModel.upgradePopupModel?.rule?.canClose.orFalse(),
        dismissOnClickOutside = viewModel.upgradePopupModel?.rule?.canClose.orFalse(),
        usePlatformDefaultWidth = false
    )
    ConfirmDialog(
        modifier = Modifier
            .width(319.dp)
            .heightIn(max = 600.dp),
        visible = viewModel.isUpgradeVisible(),
        needDisableButton = viewModel.upgradePopupModel?.rule?.canClose.orFalse(),
        properties = dialogProperties,
        onDismiss = {
            viewModel.setUpgradeVisible(false)
            viewModel.setRuleRemindManualClosed()
        },
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_common_dialog_warning),
                contentDescription = null,
                modifier = Modifier
                    .size(48.dp)
                    .align(Alignment.CenterHorizontally)
            )
            Spacer(Modifier.size(8.dp))
            Text(
                text = stringResource(id = R.string.common_notice),
                textAlign = TextAlign.Center,
                style = AppTypography.titleStyle().copy(
                    color = Color(0xFF28282C)
                )
            )
            Spacer(Modifier.size(16.dp))
            // The body is capped at 400dp and scrolls, so long popup text stays inside the outer
            // 600dp height limit and leaves room for the icon, title and button.
            Column(
                modifier = Modifier
                    .heightIn(max = 400.dp)
                    .wrapContentSize()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // With no popup model or rule the body shows an empty string.
                Text(
                    text = viewModel.upgradePopupModel?.rule?.popupText ?: "",
                    textAlign = TextAlign.Center,
                    style = AppTypography.bodyStyle().copy(
                        color = Color(0xFF595959)
                    )
                )
            }
            // Exact, case-sensitive match; a null rule or any other event value gives a dialog
            // with no button.
            if (viewModel.upgradePopupModel?.rule?.buttonEvent =="redirect"){
                Spacer(Modifier.size(24.dp))
                // 287dp keeps the button narrower than the 319dp dialog.
                ActionButton(
                    modifier = Modifier.width(287.dp),
                    text = viewModel.upgradePopupModel?.rule?.buttonText ?: "",
                    onClick = {
                        if (!viewModel.upgradePopupModel?.rule?.buttonLink.isNullOrEmpty()) {
                            LinkOpeners(Utils.getApp()).open(
                                viewModel.upgradePopupModel?.rule?.buttonLink ?: ""
                            )
                        }
                    }
                )
            }

        }
    }
}
