/*
 * Pieces for typing an amount on a keypad. NumberKeyboard lays out a 3×4 digit grid beside a
 * column holding clear and confirm, and passes each press to the caller's callbacks without
 * keeping any text itself. PriceInput and WeightInput show the amount the caller builds in a
 * labelled, outlined box, and the caller marks that box active while the keypad edits it. Every
 * key is drawn by KeyboardKey and both fields by InputField, so a styling change in either reaches
 * all of its uses.
 */
package com.fensaren.phone_common.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * The delete glyph is both the key's label and the value the click handler matches on to call
 * onBackspace instead of onInputChange.
 */
private const val KEY_DELETE = "⌫"

/**
 * Number pad: digits, a point key (off when [decimalDigits] is 0) and delete on the left, clear and
 * confirm on the right. Each digit or point is handed to [onInputChange]; the caller builds the text.
 */
@Composable
fun NumberKeyboard(
    contentPadding: PaddingValues = PaddingValues(0.dp),
    decimalDigits: Int = 2,
    enabled: Boolean = true,
    confirmText: String? = null,
    onInputChange: (String) -> Unit,
    onBackspace: () -> Unit,
    onClear: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Four rows of three keys, with the point at bottom left and delete at bottom right; each
    // inner list becomes one row of equal-width keys.
    val rows = listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf(".", "0", KEY_DELETE))
    // The fixed 240dp height is shared out by weights: the digit grid takes 3 of 4 shares of the
    // width and the side column 1. The caller's contentPadding is applied before the inner 8dp.
    Row(
        modifier = Modifier.fillMaxWidth().background(AppColors.background()).padding(contentPadding).padding(8.dp).height(240.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Column(modifier = Modifier.weight(3f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            rows.forEach { row ->
                Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    row.forEach { key ->
                        val keyEnabled = key != "." || decimalDigits > 0
                        KeyboardKey(key, Modifier.weight(1f), keyEnabled) {
                            // Every key other than delete, the point included, is sent to
                            // onInputChange as its label text.
                            when (key) {
                                KEY_DELETE -> onBackspace()
                                else -> onInputChange(key)
                            }
                        }
                    }
                }
            }
        }
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Clear is always enabled, whatever [enabled] says; with weights 1 and 3 it takes a
            // quarter of the column height and confirm takes the rest. [enabled] affects only the
            // confirm key, so digits, delete and clear stay clickable.
            KeyboardKey("C", Modifier.weight(1f), true, onClick = onClear)
            // The label falls back to the shared confirm string. When disabled, the key takes the
            // unselected background and KeyboardKey greys its text.
            KeyboardKey(
                confirmText ?: stringResource(R.string.common_confirm),
                Modifier.weight(3f),
                enabled,
                background = if (enabled) AppColors.accent() else AppColors.unselectedColor(),
                textColor = Color.White,
                onClick = onConfirm
            )
        }
    }
}

/**
 * Fills the cell its weight modifier gives it. When disabled, clicks are ignored and the text uses
 * disabledText whatever textColor was passed.
 */
@Composable
private fun KeyboardKey(
    text: String,
    modifier: Modifier,
    enabled: Boolean,
    background: Color = Color.White,
    textColor: Color = AppColors.textPrimary(),
    onClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(background, AppShapes.small())
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(text = text, style = AppTypography.title().copy(color = if (enabled) textColor else AppColors.disabledText()))
    }
}

/**
 * The open-price field of a dish: label and amount, outlined while its keypad is [active]. The
 * amount shows in the accent colour once the user has changed it ([specActive]).
 */
@Composable
fun PriceInput(
    contentPadding: PaddingValues = PaddingValues(0.dp),
    amount: String,
    active: Boolean,
    specActive: Boolean = false,
    onClick: () -> Unit,
) {
    // specActive becomes the changed flag: false draws the amount in the hint colour, true in the
    // primary text colour. The price field has no unit.
    InputField(contentPadding, stringResource(R.string.open_price), amount, null, active, specActive, onClick)
}

/** The weight field of a weighed dish: amount and unit, outlined while its keypad is [active]. */
@Composable
fun WeightInput(
    contentPadding: PaddingValues = PaddingValues(0.dp),
    amount: String,
    unit: String?,
    active: Boolean,
    onClick: () -> Unit,
) {
    // changed is always true here, so a weight amount is always drawn in the primary text colour.
    InputField(contentPadding, stringResource(R.string.dish_weight), amount, unit, active, true, onClick)
}

@Composable
private fun InputField(
    contentPadding: PaddingValues,
    label: String,
    amount: String,
    unit: String?,
    active: Boolean,
    changed: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(contentPadding),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 96dp label width keeps the boxes of stacked fields lined up.
        Text(text = label, modifier = Modifier.width(96.dp), style = AppTypography.labelStyle().copy(color = AppColors.textPrimary()))
        // The whole outlined box is the tap target. clickable comes before the inner padding, so
        // the padded edge responds too. The border switches to the accent colour while active.
        Row(
            modifier = Modifier
                .weight(1f)
                .height(44.dp)
                .border(1.dp, if (active) AppColors.accent() else AppColors.border(), AppShapes.small())
                .clickable(onClick = onClick)
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = amount,
                modifier = Modifier.weight(1f),
                style = AppTypography.valueStyle().copy(color = if (changed) AppColors.textPrimary() else AppColors.textHint())
            )
            // A null or empty unit draws nothing, and the amount, weighted 1, takes the full width
            // of the box.
            if (!unit.isNullOrEmpty()) {
                Text(text = unit, style = AppTypography.valueStyle().copy(color = AppColors.textSecondary()))
            }
        }
    }
}
