package com.fensaren.phone_common.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import kotlinx.coroutines.delay
import theme.AppTypography

/**
 * A short message in a dark box at the centre of the screen. With [onDismiss] it goes after two
 * seconds by calling it; without, it stays while the caller shows it.
 */
@Composable
fun MessageToast(message: String, onDismiss: (() -> Unit)? = null) {
    if (onDismiss != null) {
        LaunchedEffect(message) {
            delay(2000)
            onDismiss()
        }
    }
    Popup(alignment = Alignment.Center) {
        Text(
            text = message,
            modifier = Modifier
                .widthIn(max = 280.dp)
                .background(Color.Black.copy(alpha = 0.75f), RoundedCornerShape(8.dp))
                .padding(horizontal = 20.dp, vertical = 12.dp),
            style = AppTypography.body().copy(color = Color.White),
            textAlign = TextAlign.Center
        )
    }
}
