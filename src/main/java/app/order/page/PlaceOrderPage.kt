/*
 * All screen state lives in PlaceOrderViewModel. The page reads that state and sends each tap back
 * as a view-model call. One coroutine scope drives the modal options sheet, which the menu opens
 * and the selector closes. The cart bar packs the view model's cart and order settings into a
 * bundle for the confirmation contract, and the result flows back through the launcher callback.
 */
package app.order.page

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.lifecycle.viewmodel.compose.viewModel
import app.format.MoneyFormatter
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_common.ui.view.EmptyState
import com.fensaren.phone_common.ui.view.LoadingIndicator
import com.fensaren.phone_order.R
import com.fensaren.phone_order.confirm_order.contract.ConfirmOrderContract
import com.fensaren.phone_order.place_order.ui.view.DishesSelector
import com.fensaren.phone_order.place_order.ui.view.PlaceOrderMenu
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import kotlinx.coroutines.launch
import navigation.NavigationRouter
import order.cart.calculateTotalPrice
import order.cart.toShoppingCarDishes
import order.cart.totalQuantity
import theme.AppColors
import theme.AppTypography

/**
 * The menu of the place-order screen: order type, seats, search, the dishes by category, the options
 * sheet of a dish that needs them, and the cart bar that hands the cart to the order confirmation.
 * Dishes the confirmation reports sold out leave the cart.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun PlaceOrderPage() {
    val viewModel: PlaceOrderViewModel = viewModel()
    // Sheet show and hide are suspend calls, so the click callbacks launch them in this
    // composition-bound scope.
    val scope = rememberCoroutineScope()
    // With skipHalfExpanded set, show() opens the sheet fully instead of stopping halfway.
    val sheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden, skipHalfExpanded = true)
    // The launcher is registered during composition. Only a non-empty sold-out result reaches
    // removeOutOfStockDishes, and an empty one leaves the cart as it is.
    val confirm = rememberLauncherForActivityResult(ConfirmOrderContract()) { soldOut ->
        if (soldOut.isNotEmpty()) viewModel.removeOutOfStockDishes(soldOut)
    }
    ModalBottomSheetLayout(
        sheetState = sheetState,
        sheetContent = { DishesSelector(onConfirm = { scope.launch { sheetState.hide() } }) }
    ) {
        Column(Modifier.fillMaxSize().background(AppColors.pageBackground())) {
            // ifEmpty falls back to the choose-product text only for an empty name. A blank name
            // is shown as it is.
            AppTopBar(
                title = viewModel.tableNameIfInStore.ifEmpty { stringResource(R.string.place_order_choose_product) },
                titleIcon = viewModel.orderTypeIcon,
                onBack = { NavigationRouter.back() }
            )
            // The order-type choice appears only when orderId is null or blank.
            if (viewModel.orderId.isNullOrBlank()) {
                LazyRow(Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each pair holds the key passed to changeOrderType, compared with
                    // orderType.value and later sent as "order_type", plus its label. Tapping
                    // take-away calls changeOrderType("take-away"), and that button then turns
                    // Primary.
                    val types = listOf("in-store" to R.string.order_type_in_store, "take-away" to R.string.order_type_takeaway)
                    items(types.size) { i ->
                        ActionButton(
                            text = stringResource(types[i].second),
                            style = if (viewModel.orderType.value == types[i].first) ButtonStyle.Primary else ButtonStyle.OutlineAccent,
                            size = ButtonSize.Dialog,
                            onClick = { viewModel.changeOrderType(types[i].first) }
                        )
                    }
                }
            }
            if (viewModel.orderBySeat.value) {
                LazyRow(Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each seat button shows the seat label, its number and its dish count. Seat 3
                    // with 2 dishes reads "<label> 3 (2)". A tap writes selectedSeatNumber
                    // directly.
                    items(viewModel.chooseSeatItems.size) { i ->
                        val seat = viewModel.chooseSeatItems[i]
                        ActionButton(
                            text = "${stringResource(R.string.seat_order_seat)} ${seat.seatNumber} (${seat.dishQuantity})",
                            style = if (viewModel.selectedSeatNumber.value == seat.seatNumber) ButtonStyle.Primary else ButtonStyle.OutlineAccent,
                            size = ButtonSize.Dialog,
                            onClick = { viewModel.selectedSeatNumber.value = seat.seatNumber }
                        )
                    }
                    // The "+" button always comes after the seat buttons and adds a seat through
                    // the view model.
                    item { ActionButton(text = "+", style = ButtonStyle.OutlineAccent, size = ButtonSize.Dialog, onClick = { viewModel.addSeat() }) }
                }
            }
            // The field shows whatever dishSearch holds, and every edit goes through searchDishes.
            OutlinedTextField(
                value = viewModel.dishSearch.value,
                onValueChange = { viewModel.searchDishes(it) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp)
            )
            // Loading and NoLoading both show the spinner. weight(1f) lets the middle area fill
            // the space between the search field and the cart bar.
            when (viewModel.loadState.value) {
                LoadState.Completed -> PlaceOrderMenu {
                    // The flag is flipped rather than set, so each options request gives it a new
                    // value before the sheet opens.
                    viewModel.refreshing = !viewModel.refreshing
                    scope.launch { sheetState.show() }
                }
                LoadState.Loading, LoadState.NoLoading -> LoadingIndicator(Modifier.fillMaxWidth().weight(1f))
                else -> EmptyState(Modifier.fillMaxWidth().weight(1f))
            }
            // The cart bar works from a snapshot of selectedDishes' values, taken on each
            // composition.
            val cart = viewModel.selectedDishes.values.toList()
            Row(
                Modifier.fillMaxWidth().background(AppColors.surface()).padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The total quantity comes first, then two spaces, then the formatted total price.
                Text(
                    "${cart.totalQuantity()}  ${MoneyFormatter.formatWithSymbol(cart.calculateTotalPrice())}",
                    style = AppTypography.totalStyle(),
                    modifier = Modifier.weight(1f)
                )
                // The button is disabled for an empty cart. The dishes are copied into an
                // ArrayList, and a null peopleDiningNumber is sent as 0.
                ActionButton(text = stringResource(R.string.order_confirm), enabled = cart.isNotEmpty(), onClick = {
                    confirm.launch(
                        bundleOf(
                            "car_dishes" to ArrayList(viewModel.selectedDishes.toShoppingCarDishes()),
                            "table_id" to viewModel.tableId,
                            "table_name" to viewModel.tableName,
                            "people_dining_number" to (viewModel.peopleDiningNumber.value ?: 0),
                            "is_open_seat_order" to viewModel.orderBySeat.value,
                            "order_type" to viewModel.orderType.value,
                            "platform" to viewModel.deliveryPlatform.value,
                            "order_id" to viewModel.orderId,
                        )
                    )
                })
            }
        }
    }
}
