/*
 * Draws the PIN login screen as one Compose column that reads state from PinLoginViewModel and
 * writes keypad taps back to it. Each tap calls input or delete on the view model.
 * inputPinCodeList then drives four dots, filled for each entered position, while errorMessage
 * shows the text the activity sets on a failed try. inputPinCodeList is a SnapshotStateList, so
 * adding or removing digits recomposes the dots.
 */
package com.fensaren.phone_login.pin.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_login.R
import com.fensaren.phone_login.pin.viewModel.PinLoginViewModel
import theme.AppColors

/**
 * The PIN login screen: the shop, the four dots of the PIN typed so far, the message of the last
 * failed try and the keypad.
 */
object PinLoginIndicatorItemRenderer {
    /**
     * Twelve labels for a 3 by 4 grid; the empty label is a blank cell that keeps "0" in the
     * middle column, and "<" is the delete key.
     */
    private val keys = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "<")

    @Composable
    fun render() {
        // Resolved from the hosting activity's ViewModelStore with the default key, so this is the
        // same instance the activity writes errorMessage into.
        val viewModel = viewModel<PinLoginViewModel>()
        Column(
            modifier = Modifier.fillMaxSize().background(Color.White).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(viewModel.shopName.value, fontSize = 20.sp, color = AppColors.textPrimary())
            Text(stringResource(R.string.pin_login_title), fontSize = 16.sp, color = AppColors.textPrimary())
            PhonePinLoginIndicatorView(viewModel.inputPinCodeList)
            Text(viewModel.errorMessage.value, color = Color.Red, fontSize = 14.sp, textAlign = TextAlign.Center)
            // chunked(3) gives four rows: 1 2 3, 4 5 6, 7 8 9, and "", "0", "<".
            keys.chunked(3).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                    row.forEach { key ->
                        Box(
                            modifier = Modifier.size(64.dp).background(AppColors.backgroundColor(), CircleShape)
                                .clickable(enabled = key.isNotEmpty()) {
                                    if (key == "<") viewModel.delete() else viewModel.input(key)
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(key, fontSize = 24.sp, color = AppColors.textPrimary())
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun PhonePinLoginIndicatorView(
    inputPinCodeList: SnapshotStateList<String?>
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(
            16.dp,
            alignment = Alignment.CenterHorizontally
        ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Always draws four dots whatever the list length; getOrNull returns null past the end, so
        // with ["1", "2"] dots 0 and 1 are filled and dots 2 and 3 stay empty.
        for (i in 0 until 4) {
            PinLoginIndicatorItemView(
                text = inputPinCodeList.getOrNull(i),
                selected = i != inputPinCodeList.lastIndex
            )
        }
    }
}

@Composable
fun PinLoginIndicatorItemView(
    text: String?,
    selected: Boolean,
) {
    Box(
        modifier = Modifier
            .size(16.dp)
            .border(1.dp, AppColors.borderColor(), CircleShape)
            .background(AppColors.backgroundColor(), CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // 已输入的位置显示实心圆点
        if (!text.isNullOrBlank()) {
            // The fill is the same 16dp as the outer box, so the black circle covers the bordered
            // outline instead of sitting inside it.
            Box(
                modifier = Modifier
                    .size(16.dp)
                    .background(Color.Black, CircleShape)
            )
        }
    }
}
