/*
 * Builds a modal bottom sheet layout whose sheet shows SheetContentLambda's content and whose body
 * stacks the top bar above PlaceOrderMenu. Two actions open a sheet: the filter button, only while
 * the search text is blank, and the menu's add action. Each first hides the keyboard, then writes
 * the sheet kind into the shared dishFilter state, and only then launches a coroutine on
 * sheetScope that shows targetSheetState. The layout and its content bind to sheetState, while
 * both actions show targetSheetState.
 */
package app.order.page

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import com.fensaren.phone_order.place_order.ui.view.PlaceOrderMenu
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import theme.AppShapes

class SheetLayoutLambda(
    private val sheetState: ModalBottomSheetState,
    private val viewModel: PlaceOrderViewModel,
    private val scope: CoroutineScope,
    private val onMenuClick: () -> Unit,
    private val onCartClick: () -> Unit,
    private val actionScope: CoroutineScope,
    private val controller: SoftwareKeyboardController?,
    private val sheetScope: CoroutineScope,
    private val dishFilter: MutableState<OrderSheetType>,
    private val targetSheetState: ModalBottomSheetState,
) {
    @Composable
    fun renderSheet(paddingValues: PaddingValues) {
        // Top corners keep the app's rounded shape, bottom corners are set to 0 dp, and elevation
        // is 0.
        ModalBottomSheetLayout(
            sheetContent = {
                SheetContentLambda(
                    viewModel = viewModel,
                    scope = scope,
                    modalSheetState = sheetState,
                )()
            },
            modifier = Modifier.padding(paddingValues),
            sheetState = sheetState,
            sheetShape = AppShapes.roundedShape()
                .copy(
                    bottomEnd = CornerSize(0.dp),
                    bottomStart = CornerSize(0.dp),
                ),
            sheetElevation = 0.dp,
        ) {
            Column(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // onClearSearch gets a ViewModelAction built from actionScope and the view model
                // rather than an inline lambda.
                invokePlaceOrderTopBar(
                    onMenuClick = onMenuClick,
                    onCartClick = onCartClick,
                    onClearSearch = ViewModelAction(actionScope, viewModel),
                    onFilterClick = {
                        // The filter sheet only opens while no search text is entered
                        if (viewModel.searchText.value.isBlank()) {
                            // If controller is null, the keyboard step is skipped and the sheet
                            // still opens.
                            controller?.hide()
                            // The kind is written before the launch, so any reader of dishFilter
                            // sees DishFilter before the show coroutine runs.
                            writeDishFilter(dishFilter, OrderSheetType.DishFilter)
                            // Showing the sheet is a suspending call, so it runs in sheetScope
                            // rather than in the click handler.
                            sheetScope.launch {
                                ShowSheetCoroutine(targetSheetState)
                            }
                        }
                    },
                )
                // The Column scope is passed on so the menu lays out inside this column.
                PlaceOrderMenu(
                    this,
                    onAdd = {
                        controller?.hide()
                        viewModel.setRefreshing(true)
                        writeDishFilter(dishFilter, OrderSheetType.DishesSelector)
                        sheetScope.launch {
                            // Unlike the filter path, this path sets refreshing to true first and
                            // opens the sheet through BottomSheetHelper.
                            BottomSheetHelper.show(targetSheetState)
                        }
                    },
                )
            }
        }
    }
}

/**
 * Both open actions change the sheet kind only through this one write.
 */
private fun writeDishFilter(
    dishFilter: MutableState<OrderSheetType>,
    value: OrderSheetType,
) {
    dishFilter.value = value
}
