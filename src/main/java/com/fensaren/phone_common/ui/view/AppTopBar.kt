/*
 * Lays out a Surface that holds a 56dp-high Box, where the back button, the title row and the
 * actions are each aligned on their own. An optional divider sits below that Box. Tapping back
 * either calls onBack or walks up the context chain to the hosting Activity and finishes it.
 */
package com.fensaren.phone_common.ui.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import theme.AppColors
import theme.AppTypography

/**
 * Title bar of a page: back button on the left, centred title (with an optional icon after it),
 * actions on the right. Without onBack the back button closes the hosting activity.
 */
@Composable
fun AppTopBar(
    title: String,
    modifier: Modifier = Modifier,
    @DrawableRes titleIcon: Int? = null,
    titleColor: Color = AppColors.textPrimary(),
    backgroundColor: Color = Color.White,
    @DrawableRes navigationIcon: Int? = null,
    elevation: Dp = 0.dp,
    borderWidth: Dp = 0.dp,
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // Read during composition, because the click lambda below runs outside it.
    val context = LocalContext.current
    Surface(modifier = modifier.fillMaxWidth(), color = backgroundColor, elevation = elevation) {
        Column {
            Box(modifier = Modifier.fillMaxWidth().height(56.dp)) {
                // When onBack is set, invoke() returns Unit, which is not null, so finish runs
                // only when onBack is null. If no Activity is found, the tap does nothing.
                IconButton(
                    modifier = Modifier.align(Alignment.CenterStart),
                    onClick = { onBack?.invoke() ?: context.findActivity()?.finish() }
                ) {
                    // A custom drawable keeps its own colours. The default arrow is tinted with
                    // titleColor and, being auto-mirrored, flips in right-to-left layouts.
                    if (navigationIcon != null) {
                        Image(painter = painterResource(navigationIcon), contentDescription = null)
                    } else {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = titleColor)
                    }
                }
                // 56dp of padding on both sides keeps the centred title clear of the 48dp back
                // button. A long title ends in an ellipsis instead of running under it.
                Row(
                    modifier = Modifier.align(Alignment.Center).padding(horizontal = 56.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = title,
                        style = AppTypography.title().copy(color = titleColor),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The optional icon sits 4dp after the title at 20dp.
                    if (titleIcon != null) {
                        Image(
                            painter = painterResource(titleIcon),
                            contentDescription = null,
                            modifier = Modifier.padding(start = 4.dp).size(20.dp)
                        )
                    }
                }
                // Actions go in a row pinned 8dp from the right edge.
                Row(
                    modifier = Modifier.align(Alignment.CenterEnd).padding(end = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    content = actions
                )
            }
            // The default borderWidth of 0 draws no divider. Any positive width becomes the
            // divider's thickness.
            if (borderWidth > 0.dp) {
                Divider(color = AppColors.divider(), thickness = borderWidth)
            }
        }
    }
}

/**
 * Unwraps baseContext until it reaches an Activity, and returns null when the chain ends in a
 * plain Context. Activity is tested first because an Activity is itself a ContextWrapper. With
 * tailrec, the recursion runs as a loop.
 */
private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
