package com.fensaren.phone_login.pin.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import theme.AppColors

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
        // Always four slots, whatever the list size; indices past the end get null and show an
        // empty ring.
        for (i in 0 until 4) {
            // Only the slot at the list's last index gets false. With two entries, slot 1 is
            // false. An empty list gives lastIndex -1, so all four are true.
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
            // Same 16dp as the outer box, so the filled dot covers the ring completely.
            Box(
                modifier = Modifier
                    .size(16.dp)
                    .background(Color.Black, CircleShape)
            )
        }
    }
}
