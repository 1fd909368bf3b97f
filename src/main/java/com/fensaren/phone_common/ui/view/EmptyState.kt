package com.fensaren.phone_common.ui.view

import androidx.compose.foundation.layout.Box
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import theme.AppColors
import theme.AppTypography

/**
 * What a list shows when it has nothing: one line of grey text at the top centre of the area.
 */
@Composable
fun EmptyState(modifier: Modifier = Modifier, text: String = "No data") {
    Box(modifier = modifier, contentAlignment = Alignment.TopCenter) {
        Text(
            text = text,
            style = AppTypography.body().copy(color = AppColors.textHint()),
            textAlign = TextAlign.Center
        )
    }
}
