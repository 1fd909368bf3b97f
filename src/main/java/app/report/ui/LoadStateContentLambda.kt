/*
 * Composable body that picks what the screen shows from the view model's load state: nothing, a
 * full-size loading indicator, the report content, or an empty state. The content's callback opens
 * the bottom sheet through the shared scope.
 */
package app.report.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.view.EmptyState
import com.fensaren.phone_common.ui.view.LoadingIndicator
import com.fensaren.phone_report.setting.view_model.EmailReportSettingViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LoadStateContentLambda(
    private val model: EmailReportSettingViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        when (model.loadState.value) {
            LoadState.NoLoading -> {}
            LoadState.Loading -> {
                LoadingIndicator(modifier = Modifier.fillMaxSize())
            }
            LoadState.Completed -> {
                EmailReportContent(paddingValues) {
                    // show() suspends, so the callback launches it in a coroutine rather than
                    // calling it directly.
                    scope.launch {
                        state.show()
                    }
                }
            }
            else -> EmptyState(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 50.dp)
            )
        }
    }
}
