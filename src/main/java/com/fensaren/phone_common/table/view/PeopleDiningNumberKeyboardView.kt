/*
 * Draws a fixed three-column keypad with digits, a clear key and a confirm key, and passes each
 * press to one of three caller callbacks. Each key is a white cell. The grid's 0.5dp gaps let the
 * background colour show through as divider lines. The view keeps no entered value, so the caller
 * must build the number from the keys it receives.
 */
package com.fensaren.phone_common.table.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.R
import com.fensaren.phone_common.ext.clickableNoIndication
import theme.AppColors
import theme.AppTypography

/**
 * Draws one 60dp-tall, full-width key cell whose click gives no ripple. When iconRes is set, the
 * icon is shown and any text is ignored.
 */
@Composable
fun PeopleDiningNumberKeyboardItemView(
    text: String? = null,
    iconRes: Int? = null,
    background: Color = Color.White,
    textColor: Color = AppColors.textPrimary(),
    onClick: () -> Unit
) = Box(
    Modifier
        .fillMaxWidth()
        .height(60.dp)
        .background(background)
        .clickableNoIndication {
            onClick()
        },
    contentAlignment = Alignment.Center
) {
    // A missing text with no icon shows an empty label instead of failing.
    if (iconRes == null) {
        Text(
            text = text.orEmpty(),
            style = AppTypography.body().copy(color = textColor)
        )
    } else {
        Image(
            painter = painterResource(id = iconRes),
            contentDescription = null,
            modifier = Modifier.size(32.dp)
        )
    }
}

/**
 * Twelve keys fill four rows of three, and scrolling is off, so the layout never moves. The 0.5dp
 * top padding draws a divider line above the first row.
 */
@Composable
fun PeopleDiningNumberKeyboardView(
    onInput: (String) -> Unit,
    onConfirm: () -> Unit,
    onClear: () -> Unit
) = LazyVerticalGrid(
    columns = GridCells.Fixed(3),
    modifier = Modifier
        .fillMaxWidth()
        .background(AppColors.background())
        .padding(top = 0.5.dp),
    verticalArrangement = Arrangement.spacedBy(0.5.dp),
    horizontalArrangement = Arrangement.spacedBy(0.5.dp),
    userScrollEnabled = false
) {
    // Keys go in row-major order: 7 8 9, 4 5 6, 1 2 3, then clear, 0 and confirm. The strings
    // "clear" and "confirm" are matched below and never reach onInput.
    itemsIndexed(
        listOf("7", "8", "9", "4", "5", "6", "1", "2", "3", "clear", "0", "confirm")
    ) { _, key ->
        when (key) {
            "clear" -> {
                PeopleDiningNumberKeyboardItemView(
                    iconRes = R.drawable.ic_keyboard_clear,
                ) {
                    onClear()
                }
            }
            "confirm" -> {
                // The confirm key shows the literal word "confirm" as its label, on the primary
                // colour.
                PeopleDiningNumberKeyboardItemView(
                    text = key,
                    background = AppColors.primary(),
                    textColor = Color.White,
                ) {
                    onConfirm()
                }
            }
            else -> {
                PeopleDiningNumberKeyboardItemView(
                    text = key,
                ) {
                    // Sends a one-character digit string such as "7". Pressing 1 then 2 gives two
                    // separate calls, which the caller joins into 12.
                    onInput(key)
                }

            }
        }
    }
}
