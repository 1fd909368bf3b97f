/*
 * Holds small shared views that draw only from their parameters and keep no state of their own.
 * They cover a count badge, selection markers, sheet parts and a list wrapper. That wrapper reads
 * the list's LazyListState each time it draws, so its scrollbar follows scrolling without
 * recomposing.
 */
package com.fensaren.phone_common.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.TabPosition
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * [content] with a red count in its top right corner, moved by the offsets; counts of two or more
 * digits use the wide offsets. Nothing is drawn for a count of 0 or less; above 99 it reads "99+".
 */
@Composable
fun Badge(
    modifier: Modifier = Modifier,
    count: Int,
    offsetX: Dp = 0.dp,
    offsetY: Dp = 0.dp,
    wideOffsetX: Dp = offsetX,
    wideOffsetY: Dp = offsetY,
    content: @Composable BoxScope.() -> Unit,
) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // Content comes first, so the badge drawn after it in the Box sits on top.
        content()
        if (count > 0) {
            // Wide starts at 10. For example, 7 gets a round 16dp circle with the normal offsets,
            // while 42 or "99+" gets a pill with 4dp side padding and the wide offsets.
            val wide = count > 9
            // The offset is applied before the background, so the coloured shape moves with the
            // text. The height is 16dp in both cases, and only a single digit also gets a 16dp
            // width, which makes its circle round.
            Text(
                text = if (count > 99) "99+" else count.toString(),
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(if (wide) wideOffsetX else offsetX, if (wide) wideOffsetY else offsetY)
                    .background(AppColors.warning(), if (wide) RoundedCornerShape(8.dp) else CircleShape)
                    .padding(horizontal = if (wide) 4.dp else 0.dp)
                    .height(16.dp)
                    .let { if (wide) it else it.width(16.dp) },
                style = AppTypography.caption().copy(color = Color.White, fontSize = 10.sp),
                maxLines = 1
            )
        }
    }
}

/** The line under the selected tab of a TabRow. */
@Composable
fun TabIndicator(color: Color, tabPosition: TabPosition) {
    // tabIndicatorOffset places and sizes the 2dp line to match the given tab's position and
    // width.
    TabRowDefaults.Indicator(modifier = Modifier.tabIndicatorOffset(tabPosition), height = 2.dp, color = color)
}

/** A small tag: accent text on a light outline while [selected], grey otherwise. */
@Composable
fun SelectableLabel(text: String, selected: Boolean) {
    // One colour serves both the outline and the text.
    val color = if (selected) AppColors.accent() else AppColors.textSecondary()
    // The padding before the border leaves 4dp above the outline. The padding after it sets the
    // gap between the outline and the text.
    Text(
        text = text,
        modifier = Modifier
            .padding(top = 4.dp)
            .border(1.dp, color, AppShapes.small())
            .padding(horizontal = 6.dp, vertical = 2.dp),
        style = AppTypography.caption().copy(color = color)
    )
}

/** White sheet body with a close button at its top right, over [content]. */
@Composable
fun CommonBottomSheet(onCloseAction: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Box(modifier = Modifier.fillMaxWidth().background(Color.White)) {
        // The 48dp top padding keeps the content below the close button.
        Column(modifier = Modifier.fillMaxWidth().padding(top = 48.dp, bottom = 16.dp), content = content)
        // Declared after the column, so it is drawn on top and receives the taps.
        IconButton(modifier = Modifier.align(Alignment.TopEnd), onClick = onCloseAction) {
            Icon(Icons.Filled.Close, contentDescription = null, tint = AppColors.textSecondary())
        }
    }
}

/** One choice of a sheet: title, optional description, and a tick while [selected]. */
@Composable
fun SelectItemView(
    height: Dp = 74.dp,
    title: String,
    content: String? = null,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // clickable comes before the padding, so the whole row, including its 16dp edges, responds to
    // taps.
    Row(
        modifier = Modifier.fillMaxWidth().height(height).clickable(onClick = onClick).padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val color = if (selected) AppColors.accent() else AppColors.textPrimary()
        Text(text = title, style = AppTypography.body().copy(color = color))
        // The grey description is shown only when it is neither null nor empty.
        if (!content.isNullOrEmpty()) {
            Text(text = content, modifier = Modifier.padding(start = 8.dp), style = AppTypography.caption().copy(color = AppColors.textSecondary()))
        }
        // The weighted spacer pushes the tick to the right end.
        Box(modifier = Modifier.weight(1f))
        if (selected) Icon(Icons.Filled.Check, contentDescription = null, tint = AppColors.accent(), modifier = Modifier.size(24.dp))
    }
}

/**
 * A lazy list with a thin scrollbar drawn along its right edge while [visible]; the thumb follows
 * [state] by the share of items shown.
 */
@Composable
fun CommonLazyColumnScrollbar(state: LazyListState, visible: Boolean = true, content: @Composable () -> Unit) {
    val thumbColor = AppColors.unselectedColor()
    Box(
        modifier = Modifier.fillMaxHeight().drawWithContent {
            // The list is drawn first, so the thumb lands over it.
            drawContent()
            val info = state.layoutInfo
            val total = info.totalItemsCount
            val shown = info.visibleItemsInfo.size
            // No bar is drawn when the list is empty or when every item is already visible.
            if (visible && total > 0 && shown < total) {
                // The thumb length is the visible share of the height. For example, with a 1000px
                // height and 5 of 20 items visible, the thumb is 250px.
                val thumb = size.height * shown / total
                // The remaining 750px is spread over the 15 possible first indices, so index 15
                // puts the top at 750. coerceIn keeps the thumb inside the box if the ratio passes
                // 1.
                val top = (size.height - thumb) * state.firstVisibleItemIndex / (total - shown).coerceAtLeast(1)
                // The thumb is 3dp wide and starts 4dp from the right edge, leaving a 1dp gap.
                drawRoundRect(
                    color = thumbColor,
                    topLeft = Offset(size.width - 4.dp.toPx(), top.coerceIn(0f, size.height - thumb)),
                    size = Size(3.dp.toPx(), thumb),
                    cornerRadius = CornerRadius(2.dp.toPx())
                )
            }
        }
    ) { content() }
}
