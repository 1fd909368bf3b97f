/*
 * Renders a terminal-picker dialog in Compose. WanDeviceListView keeps the chosen device id and
 * the checkbox state in remembered local state. It draws one DeviceListItemView per device plus a
 * DeviceSetDefaultCheckView, and on confirm passes the matching model and two flags to the caller.
 * Both row composables draw the same swapping, tinted icon and report taps only through onClick,
 * so all state stays in the dialog.
 */
package com.fensaren.phone_checkout.checkout.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.ui.graphics.Color
import theme.AppShapes
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.phone_checkout.R
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_common.ui.view.ConfirmDialog
import theme.AppColors
import theme.AppTypography

/**
 * The whole row is a tap target without ripple and holds no state of its own. The icon switches
 * between the selected and unselected drawables and gets the accent tint only when selected.
 */
@Composable
fun DeviceListItemView(name: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickableNoIndication { onClick() },
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(if (selected) R.drawable.ic_device_selected else R.drawable.ic_device_unselected),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            colorFilter = if (selected) ColorFilter.tint(AppColors.accent()) else null
        )
        Text(name, style = AppTypography.body().copy(color = AppColors.textPrimary()))
    }
}

/**
 * Uses the same layout as a device row, but with a fixed localized label and secondary text
 * colour. checked drives the icon exactly as selected does there.
 */
@Composable
fun DeviceSetDefaultCheckView(checked: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickableNoIndication { onClick() },
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(if (checked) R.drawable.ic_device_selected else R.drawable.ic_device_unselected),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            colorFilter = if (checked) ColorFilter.tint(AppColors.accent()) else null
        )
        Text(
            text = stringResource(R.string.ghl_pay_same_terminal_next_time),
            style = AppTypography.body().copy(color = AppColors.textSecondary())
        )
    }
}

/**
 * GHL 设备列表 Dialog
 * onCancel 取消
 * onConfirm 确认（设备, 是否默认, 是否取消默认）
 */
@Composable
fun WanDeviceListView(
    title: String,
    devices: List<PayDeviceListItemModel>?,
    currentDeviceId: String?,
    defaultDeviceId: String?,
    onCancel: () -> Unit,
    onConfirm: (PayDeviceListItemModel, Boolean, Boolean) -> Unit
) {
    // The initial selection is computed once, because remember has no keys, so later changes to
    // devices or the id arguments do not reset it. A non-blank default id wins, then a non-blank
    // current id, then the first device's id, or an empty string when the list is null or empty.
    // For example, default "A" and current "B" selects "A".
    var selectedId by remember {
        mutableStateOf(
            when {
                !defaultDeviceId.isNullOrBlank() -> defaultDeviceId
                currentDeviceId.isNullOrBlank() -> devices?.firstOrNull()?.device_id.orEmpty()
                else -> currentDeviceId
            } as String?
        )
    }
    // The checkbox starts checked only when the preselected id equals currentDeviceId, so default
    // "A" with current "B" starts unchecked. Picking another row later does not update it.
    var isDefaultDevice by remember { mutableStateOf(selectedId == currentDeviceId) }
    // Records whether the user ever tapped the checkbox, so a box that merely started unchecked is
    // never reported as an unset.
    var isOnSetDefaultModified by remember { mutableStateOf(false) }

    // Back press and outside taps are ignored and onDismissRequest does nothing, so the dialog
    // leaves the screen only when the caller stops composing it.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        Box(Modifier.width(320.dp).background(Color.White, AppShapes.dialog()).padding(16.dp)) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(24.dp)
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    Text(
                        text = title,
                        textAlign = TextAlign.Center,
                        style = AppTypography.title().copy(AppColors.textPrimary())
                    )

                    // The list grows with its content up to 368dp and then scrolls inside the
                    // dialog, so the checkbox and buttons below it stay in view.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 368.dp)
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Each label is the device name plus a colon and the id, or "TID:" plus
                        // the id when the name is null or empty, e.g. "TID: 123". Any row whose id
                        // equals selectedId is shown as selected.
                        devices?.forEach { device ->
                            DeviceListItemView(
                                name = "${if (device.device_name.isNullOrEmpty()) "TID:" else "${device.device_name}:"} ${device.device_id}",
                                selected = device.device_id == selectedId,
                                onClick = { selectedId = device.device_id }
                            )
                        }
                    }

                    DeviceSetDefaultCheckView(
                        checked = isDefaultDevice,
                        onClick = {
                            isOnSetDefaultModified = true
                            isDefaultDevice = !isDefaultDevice
                        }
                    )
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    ActionButton(
                        modifier = Modifier.weight(1f),
                        text = stringResource(R.string.common_cancel),
                        style = ButtonStyle.OutlineAccent,
                        size = ButtonSize.Dialog
                    ) {
                        onCancel()
                    }
                    ActionButton(
                        modifier = Modifier.weight(1f),
                        text = stringResource(R.string.common_confirm),
                        size = ButtonSize.Dialog
                    ) {
                        // When no device matches selectedId, for instance an empty list with an
                        // empty id, the click does nothing and the dialog stays open.
                        val model = devices?.firstOrNull { it.device_id == selectedId }
                        if (model != null) {
                            // 用户改动过勾选且最终取消了默认
                            val unsetDefault = isOnSetDefaultModified && !isDefaultDevice
                            // If the box started checked, one tap gives (device, false, true) and
                            // two taps give (device, true, false). A box never tapped and
                            // unchecked gives (device, false, false).
                            onConfirm(model, isDefaultDevice, unsetDefault)
                        }
                    }
                }
            }
        }
    }
}
