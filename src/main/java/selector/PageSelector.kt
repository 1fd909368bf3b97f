/*
 * Draws a row of equal-width tabs from HandlingStates.states. The row reports taps only through
 * onSelected and takes its highlight from pageState, so the caller must write the new index into
 * pageState for the highlight to move.
 */
package selector

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.status.HandlingStates
import com.fensaren.phone_manage.R
import kotlinx.coroutines.flow.MutableStateFlow
import theme.AppColors
import theme.AppTypography

/** The call-service tabs, one per entry of HandlingStates.states; the selected one follows [pageState]. */
@Composable
fun PageSelector(pageState: MutableStateFlow<Int>, onSelected: (Int) -> Unit) {
    // collectAsState recomposes the row each time pageState emits a new index.
    val selected by pageState.collectAsState()
    Row(Modifier.fillMaxWidth().height(48.dp)) {
        // A tab's position in the list, not its state string, is what onSelected receives and what
        // selected is compared with.
        HandlingStates.states.forEachIndexed { index, state ->
            Box(Modifier.weight(1f).height(48.dp).clickable { onSelected(index) }, contentAlignment = Alignment.Center) {
                // Only the string "handled" gets the handled label; any other state shows the
                // unhandled label.
                Text(
                    stringResource(if (state == "handled") R.string.manage_handled else R.string.manage_unhandled),
                    style = AppTypography.body().copy(color = if (index == selected) AppColors.primary() else AppColors.textPrimary())
                )
            }
        }
    }
}
