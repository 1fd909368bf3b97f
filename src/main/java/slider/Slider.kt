package slider

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** How far a pull has gone, 0 to 1 (or more past the threshold). */
class SliderState(val progress: Float)

/** A thin bar across the top that grows with the pull. */
@Composable
fun Slider(state: SliderState, width: Dp, thumbColor: Color) {
    Box(Modifier.width(width * state.progress.coerceIn(0f, 1f)).height(3.dp).background(thumbColor, RoundedCornerShape(2.dp)))
}
