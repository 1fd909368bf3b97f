/*
 * Compose modifier extensions for taps. clickWithEffect reads raw motion events to track a pressed
 * flag that swaps background and border colors, with optional debouncing and focus clearing.
 * clickableNoIndication wraps clickable with no visual feedback. Both use composed so their
 * remembered state lives with each element that applies them.
 */
package com.fensaren.phone_common.ext

import android.view.MotionEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import theme.AppColors

/**
 * When enabled, background and border follow the pressed flag, and a border is drawn only if both
 * borderColor and pressedBorderColor are given. When disabled, the static color and borderColor
 * are drawn. A non-null color is also painted beneath either branch.
 */
@OptIn(ExperimentalComposeUiApi::class)
fun Modifier.clickWithEffect(
    enabled: Boolean = true,
    debounce: Boolean = false,
    color: Color? = null,
    background: Color = Color.Transparent,
    pressedBackground: Color = AppColors.pressedTintColor().copy(alpha = 0.05f),
    borderColor: Color? = null,
    pressedBorderColor: Color? = null,
    borderWidth: Dp = 1.dp,
    shape: Shape = RectangleShape,
    onPressChange: ((isPress: Boolean) -> Unit)? = null,
    onClick: () -> Unit
): Modifier {
    // composed lets remember keep pressed and lastClickTime for each element that uses this
    // modifier.
    return composed {
        val pressed = remember { mutableStateOf(false) }
        val focusManager = LocalFocusManager.current
        // Starts at 0, so the first debounced click passes the 800 ms gap check.
        val lastClickTime = remember { mutableStateOf(0L) }
        this
            .then(if(color != null) Modifier.background(color, shape) else Modifier)
            .then(
                if(enabled) {
                    // Returning true claims the event. The trailing false passes unhandled actions
                    // on to other handlers.
                    Modifier
                        .pointerInteropFilter {
                            when(it.action) {
                                MotionEvent.ACTION_DOWN -> {
                                    pressed.value = true
                                    onPressChange?.invoke(pressed.value)
                                    return@pointerInteropFilter true
                                }

                                MotionEvent.ACTION_UP -> {
                                    pressed.value = false
                                    onPressChange?.invoke(pressed.value)
                                    // With debounce on, a release within 800 ms of the last
                                    // accepted click is dropped. For example, a last click at
                                    // 10,000 ms and a release at 10,500 ms gives 500, below 800,
                                    // so onClick is skipped; a release at 10,800 ms runs it.
                                    if(!debounce || System.currentTimeMillis() - lastClickTime.value >= 800) {
                                        onClick()
                                        // Focus is cleared only after an accepted click, and only
                                        // then is the click time recorded.
                                        focusManager.clearFocus()
                                        lastClickTime.value = System.currentTimeMillis()
                                    }
                                    return@pointerInteropFilter true
                                }

                                // Moves leave pressed unchanged, so the press look stays until up
                                // or cancel.
                                MotionEvent.ACTION_MOVE -> {
                                    return@pointerInteropFilter true
                                }

                                // Cancel resets the press look without calling onClick.
                                MotionEvent.ACTION_CANCEL -> {
                                    pressed.value = false
                                    onPressChange?.invoke(pressed.value)
                                    return@pointerInteropFilter true
                                }

                                else -> {
                                    // Other actions, such as extra pointers going down, reset the
                                    // press state and fall through to return false.
                                    pressed.value = false
                                    onPressChange?.invoke(pressed.value)
                                }
                            }
                            false
                        }
                        .background(if(pressed.value) pressedBackground else background, shape = shape)
                        .then(
                            if(borderColor != null && pressedBorderColor != null) Modifier.border(
                                width = borderWidth,
                                color = if(pressed.value) pressedBorderColor else borderColor,
                                shape = shape
                            ) else Modifier
                        )
                } else {
                    // No pointer filter here, so taps are ignored and only static colors and the
                    // optional border are drawn.
                    Modifier
                        .then(if(color == null) Modifier.background(background, shape) else Modifier.background(color, shape))
                        .then(
                            if(borderColor != null) Modifier.border(
                                width = borderWidth,
                                color = borderColor,
                                shape = shape
                            ) else Modifier
                        )
                }
            )
    }
}

/**
 * Behaves like clickable, but indication is null, so no ripple or press highlight is shown.
 */
fun Modifier.clickableNoIndication(
    enabled: Boolean = true,
    label: String? = null,
    role: Role? = null,
    onClick: () -> Unit
): Modifier {
    return composed {
        // Remembered so the same interaction source survives recomposition.
        val interactionSource = remember { MutableInteractionSource() }
        clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = enabled,
            onClickLabel = label,
            role = role,
            onClick = onClick
        )
    }
}
