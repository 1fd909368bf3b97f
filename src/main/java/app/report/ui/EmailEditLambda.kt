/*
 * Callable that stores a chosen string as the view model's language and then closes the bottom
 * sheet.
 */
package app.report.ui

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_report.setting.view_model.EmailReportSettingViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EmailEditLambda(
    private val model: EmailReportSettingViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState
) : (String) -> Unit {
    override fun invoke(value: String) {
        model.language.value = value
        // hide() suspends, so it must run in a coroutine from the given scope.
        scope.launch { state.hide() }
    }
}
