package sheet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import theme.AppColors

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun rememberModalSheetState(skipPartiallyExpanded: Boolean = true): ModalBottomSheetState =
    rememberModalBottomSheetState(ModalBottomSheetValue.Hidden, skipHalfExpanded = skipPartiallyExpanded)

/**
 * A sheet that lies in its place on the page, at most half the screen high, so what the page puts under it stays in
 * view; it has no scrim and is not swiped away, so [sheetState] and [onDismissRequest] are not used.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ModalSheet(
    sheetState: ModalBottomSheetState,
    onDismissRequest: () -> Unit,
    header: @Composable () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        Modifier.fillMaxWidth().heightIn(max = (LocalConfiguration.current.screenHeightDp / 2).dp)
            .background(AppColors.surface(), RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
    ) { header(); content() }
}
