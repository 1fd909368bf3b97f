package sheet

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun rememberModalSheetState(skipPartiallyExpanded: Boolean = true): ModalBottomSheetState =
    rememberModalBottomSheetState(ModalBottomSheetValue.Hidden, skipHalfExpanded = skipPartiallyExpanded)

/** A bottom sheet that opens as soon as it is composed; closing it (swipe or scrim) calls [onDismissRequest]. */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ModalSheet(
    sheetState: ModalBottomSheetState,
    onDismissRequest: () -> Unit,
    header: @Composable () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    LaunchedEffect(sheetState) {
        sheetState.show()
        snapshotFlow { sheetState.currentValue }.drop(1).filter { it == ModalBottomSheetValue.Hidden }.first()
        onDismissRequest()
    }
    ModalBottomSheetLayout(
        sheetState = sheetState,
        sheetShape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp),
        sheetContent = { header(); content() }
    ) {}
}
