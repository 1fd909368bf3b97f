/*
 * Adds a Material pull-to-refresh gesture around page content and draws a slider given by the
 * caller while a pull is in progress. rememberState keeps one State per enabled value.
 */
package refresh

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import slider.SliderState

/** Pull-to-refresh around a page: a pull while [State.enabled] calls onModelChange; the slider shows the pull. */
object RefreshContainer {
    class State(val enabled: Boolean)

    @Composable
    fun rememberState(enabled: Boolean) = remember(enabled) { State(enabled) }

    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    fun Container(
        reportState: State,
        onModelChange: () -> Unit,
        modifier: Modifier = Modifier,
        showSlider: Boolean,
        sliderContent: @Composable (SliderState, Dp) -> Unit,
        mainContent: @Composable () -> Unit,
    ) {
        // refreshing is the inverse of enabled, so a disabled State counts as refreshing; a
        // finished pull calls onModelChange.
        val pull = rememberPullRefreshState(refreshing = !reportState.enabled, onRefresh = onModelChange)
        // The gesture works only when enabled and showSlider are both true.
        BoxWithConstraints(modifier.pullRefresh(pull, enabled = reportState.enabled && showSlider)) {
            mainContent()
            // The slider appears only while progress is above zero, and it gets that progress and
            // the box's maximum width.
            if (showSlider && pull.progress > 0f) sliderContent(SliderState(pull.progress), maxWidth)
        }
    }
}
