/*
 * Supplies a draw-behind routine that paints a vertical dashed divider at a fixed horizontal
 * offset, then draws the composable's own content over it.
 */
package parentorderdetail.page

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.unit.dp
import theme.AppColors

object DashedDividerDraw {

    // Draws a dashed vertical line behind the content, from 16dp down to the bottom
    fun invoke(drawScope: ContentDrawScope) {
        val dividerColor = AppColors.dividerColor()
        drawScope.apply {
            // The dash pattern is 5dp on and 8dp off, so it repeats every 13dp; round caps stretch
            // each dash slightly past 5dp.
            drawLine(
                dividerColor,
                start = Offset(19.8.dp.toPx(), 16.dp.toPx()),
                end = Offset(19.8.dp.toPx(), size.height),
                strokeWidth = 1.5.dp.toPx(),
                cap = StrokeCap.Round,
                pathEffect = PathEffect.dashPathEffect(
                    floatArrayOf(5.dp.toPx(), 8.dp.toPx()),
                    0f
                )
            )
            // Calling drawContent last keeps the content on top; since the line ends at
            // size.height, its length follows the measured height.
            drawContent()
        }
    }
}
