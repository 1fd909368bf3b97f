/*
 * Renders one row of the category list as a composable. The category at the given index appears as
 * a centred label of up to two lines inside a 92dp box, followed by a 1dp divider. Tapping the box
 * passes that category's id to selectCategory. A row counts as selected only when its id equals
 * currentFirstVisibleCategoryId. Only then is a rounded indicator bar drawn at the start edge, and
 * the label takes the selected text colour.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.fensaren.data.dish.model.DishesCategory
import com.fensaren.phone_common.ext.clickableNoIndication
import theme.AppColors
import theme.AppTypography

/**
 * The selection id is a fixed constructor value, so showing a different selection needs a new
 * instance.
 */
internal class CategoryItemContent(
    private val items: List<DishesCategory>,
    private val selectCategory: (String) -> Unit,
    private val currentFirstVisibleCategoryId: String
) {
    @Composable
    operator fun invoke(
        @Suppress(
            "UNUSED_PARAMETER"
        )
        itemsIndexed: LazyItemScope,
        index: Int,
    ) {
        // The index reads items directly, so it must lie within items or an
        // IndexOutOfBoundsException is thrown.
        val category = items[index]
        Column(modifier = Modifier
            .fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The whole box is the click target, and the click reports the category id rather than
            // the index.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(92.dp)
                    .clickableNoIndication(onClick = {
                        selectCategory(category.id)
                    }), contentAlignment = Alignment.TopStart
            ) {
                if (currentFirstVisibleCategoryId == category.id) {
                    // Selection indicator: a thin bar with rounded right-hand corners
                    Canvas(
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .width(4.dp)
                            .fillMaxHeight()
                            .padding(vertical = 20.dp)
                    ) {
                        // The drawn area is 4dp wide and 92 - 2 * 20 = 52dp tall. The corner
                        // radius equals the full width, so each right corner is a 4dp quarter
                        // circle, leaving a 44dp straight right edge. The shape relies on h being
                        // at least twice the width.
                        val w = size.width
                        val h = size.height
                        val radius = w
                        val cornerSize = CornerRadius(radius, radius)
                        val path = Path().apply {
                            reset()
                            moveTo(x = 0f, y = 0f)
                            // These bounds are centred on (0, radius), so sweeping from -90 to 0
                            // degrees runs from (0, 0) to (w, radius), rounding the top-right
                            // corner.
                            arcTo(
                                rect = Rect(
                                    left = 0f - w,
                                    top = 0f,
                                    right = w,
                                    bottom = radius * 2f
                                ),
                                startAngleDegrees = -90f,
                                sweepAngleDegrees = 90f,
                                forceMoveTo = false,
                            )
                            // Straight right edge down to where the lower corner begins.
                            lineTo(x = w, y = h - cornerSize.y)
                            // Centred on (0, h - radius), this arc runs from (w, h - radius) at 0
                            // degrees to (0, h), rounding the bottom-right corner.
                            arcTo(
                                rect = Rect(
                                    left = 0f - w,
                                    top = h - radius * 2f,
                                    right = w,
                                    bottom = h
                                ),
                                startAngleDegrees = 0f,
                                sweepAngleDegrees = 90f,
                                forceMoveTo = false,
                            )
                            // Returns up the left edge, which stays square, to the starting point.
                            lineTo(x = 0f, y = 0f)
                            close()
                        }
                        drawPath(path = path, color = AppColors.categoryIndicator())
                    }
                }

                // The label is centred over the whole box, independent of the indicator, and long
                // names are cut to two lines with an ellipsis.
                Text(
                    text = category.name,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .fillMaxWidth()
                        .padding(horizontal = 4.dp),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = AppTypography.categoryLabel().copy(
                        color = if (currentFirstVisibleCategoryId == category.id) AppColors.selectedCategoryText()
                        else AppColors.unselectedCategoryText()
                    )
                )
            }
            // Separates this row from the next one.
            Divider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp),
                color = AppColors.divider()
            )
        }
    }
}
