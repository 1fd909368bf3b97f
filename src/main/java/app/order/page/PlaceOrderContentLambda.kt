/*
 * Draws the order page's top bar as a reusable composable: the title is the view model's in-store
 * table name, or a string resource when that is empty, and a QR icon appears only when a table id
 * is set.
 */
package app.order.page

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.clickable
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_order.R
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalMaterialApi::class)
class PlaceOrderContentLambda(
    private val viewModel: PlaceOrderViewModel,
    private val controller: SoftwareKeyboardController?,
    private val scope: CoroutineScope,
    private val sheetState: MutableState<OrderSheetType>,
    private val modalSheetState: ModalBottomSheetState
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // This is read during composition, so a recomposition picks up the current name. An empty
        // string selects the fallback title through ifEmpty.
        val currentTableName = viewModel.tableNameIfInStore
        AppTopBar(
            title = currentTableName.ifEmpty { stringResource(id = R.string.place_order_choose_product) },
            actions = {
                if (viewModel.tableId.isNotEmpty()) {
                    // The icon has no content description. Its click action is a new
                    // HideKeyboardAndShowSheetLambda built on each composition from the five
                    // values stored in the constructor.
                    Image(
                        painter = painterResource(id = R.drawable.ic_menu_qrcode),
                        contentDescription = null,
                        modifier = Modifier
                            .size(24.dp)
                            .clickable(

                                onClick = HideKeyboardAndShowSheetLambda(
                                    controller,
                                    viewModel,
                                    scope,
                                    sheetState,
                                    modalSheetState
                                )
                            )
                    )
                }
            }
        )
    }
}
