/*
 * Draws the order-taking menu: a category column beside a dish list grouped by category, with a
 * search overlay on top. PlaceOrderMenu reads all state from PlaceOrderViewModel and passes it
 * down to CategoryList, DishesList and DishesItem as plain values and callbacks, so these leaf
 * composables keep no state of their own. A tap on a dish card either goes to onDishClick, which
 * routes to viewModel.selectDish and selectDishes, or adds one unit through onOperate, which
 * routes to viewModel.addDish with the selected seat. The dish list's first visible index is fed
 * back to the view model, and a category tap scrolls that same LazyListState, so both columns
 * share one list state.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.format.MoneyFormatter
import com.fensaren.data.dish.model.DishesCategory
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.ui.view.EmptyState
import com.fensaren.phone_order.R
import com.fensaren.phone_order.place_order.model.SelectedDishes
import com.fensaren.phone_order.place_order.view_model.DishesOperate
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import kotlinx.coroutines.launch
import order.cart.countQuantityForSeat
import order.cart.needsCustomization
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * Category list column in the side panel.
 */
@Composable
fun CategoryList(
    categories: List<DishesCategory>?,
    selectedCategoryId: String,
    onCategoryClick: (String) -> Unit
) {
    // Fixed 92dp width; the dish list beside it takes the rest of the row through its weight.
    LazyColumn(
        Modifier
            .width(92.dp)
            .fillMaxHeight()
            .background(Color.White)
    ) {
        // A null category list leaves the column empty instead of failing.
        if (categories != null) {
            // One item per category; CategoryItemContent gets the whole list and the selected id,
            // and the lambda it returns is invoked with this item scope and the index.
            items(
                count = categories.size,
            ) { index ->
                CategoryItemContent(
                    categories,
                    onCategoryClick,
                    selectedCategoryId
                )(this, index)
            }
        }
    }
}

/**
 * Single dish card, with selector state computed for the current seat.
 */
@Composable
fun DishesItem(
    orderBySeat: Boolean,
    seat: Int? = null,
    dish: DishesModel,
    selectedDishes: SnapshotStateMap<String, SelectedDishes>,
    onDishClick: (DishesModel) -> Unit,
    onOperate: (DishesOperate, DishesModel) -> Unit
) {
    // The quantity used for the highlight and the selector depends on orderBySeat and seat, so the
    // same dish can show a different count for each seat.
    val count = dish.countQuantityForSeat(selectedDishes, orderBySeat, seat)
    // Only the exact status "out_of_stock_today" disables the card; any other status string is
    // treated as orderable here.
    val isOutOfStock = dish.stock_status == "out_of_stock_today"
    Column(
        Modifier
            .fillMaxWidth()
            .height(98.dp)
            .clip(AppShapes.card())
            .background(if (count > 0) AppColors.selectedSurface() else Color.White)
            .border(
                1.dp,
                if (count > 0) AppColors.selectedBorder() else Color.Transparent,
                AppShapes.card()
            )
            .clickableNoIndication {
                // Dishes that need customization are never added straight from the card; they go
                // through onDishClick so the caller can open the selection flow.
                if (dish.needsCustomization()) {
                    if (!isOutOfStock) {
                        onDishClick(dish)
                    }
                } else {
                    if (!isOutOfStock) {
                        // This limit reads the quantity stored under the dish id, not the
                        // seat-based count above; a missing entry counts as 0, so a tap adds only
                        // while the stored quantity is 0 through 98.
                        val quantity = selectedDishes[dish.id]?.quantity?.value ?: 0
                        if (quantity < 99) onOperate(DishesOperate.Add, dish)
                    }
                }
            }.padding(start = 12.dp, top = 16.dp, end = 12.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start,
    ) {
        // The name is trimmed and limited to two lines so it fits the fixed 98dp card height.
        Text(
            text = dish.name.trim(),
            modifier = Modifier.fillMaxWidth(),
            style = AppTypography.itemName().copy(
                color = if (isOutOfStock) AppColors.disabledText() else AppColors.priceText()
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
        // The out-of-stock label sits between the name and the price row, and SpaceBetween keeps
        // the price row at the bottom of the card.
        if (isOutOfStock) {
            Text(
                stringResource(R.string.place_order_out_of_stock_today),
                style = AppTypography.stockTag().copy(color = AppColors.error())
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Open-price tag followed by the price text
            Row(Modifier.weight(1f)) {
                // The open-price tag needs both the flag and the exact "in_stock" status, so an
                // open-price dish with any other status shows only its price.
                if (dish.is_open_price && dish.stock_status == "in_stock") {
                    Text(
                        text = stringResource(R.string.open_price),
                        modifier = Modifier
                            .padding(end = 4.dp)
                            .clip(AppShapes.tag())
                            .background(Color(0xFFFFF3EE))
                            .padding(horizontal = 4.dp, vertical = 2.dp),
                        style = AppTypography.openPriceLabel().copy(color = AppColors.accent())
                    )
                }
                // For single-spec dishes, singleOrNull yields 0 when the price list is empty or
                // has more than one entry; weight dishes append "/" followed by weight_unit.
                val priceText = if (dish.spec_type == "single") {
                    MoneyFormatter.formatWithSymbol(dish.sale_price_display.singleOrNull() ?: 0L) + if (dish.is_weight_dishes) "/${dish.weight_unit}" else ""
                } else {
                    // Other spec types show every display price formatted by PriceFormatter(dish)
                    // and joined with "-", so two prices read as "first-second".
                    dish.sale_price_display.joinToString("-") { PriceFormatter(dish)(it) }
                }
                // The price stays on one line and ellipsizes, because the weighted Row leaves the
                // selector its full width.
                Text(
                    text = priceText,
                    style = AppTypography.priceText().copy(
                        color = if (isOutOfStock) AppColors.disabledText() else AppColors.priceText()
                    ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            // Customizable dishes get a confirm control that leads to the same onDishClick path as
            // the card; the out-of-stock check is repeated because this control handles its own
            // click.
            if (dish.needsCustomization()) {
                DishesSelectorConfirm(
                    onConfirm = { if (!isOutOfStock) onDishClick(dish) },
                    count = count,
                    disabled = isOutOfStock,
                )
            } else {
                // Weight dishes cap the selector at 1 and others at 99; each change reaches
                // onOperate with this dish bound.
                DishesSelector(
                    count = count,
                    disabled = isOutOfStock,
                    maxCount = if (dish.is_weight_dishes) 1 else 99,
                    onOperate = { onOperate(it, dish) },
                )
            }
        }
    }
}

/**
 * Menu page root with scroll state, category sync, and search overlay.
 */
@Composable
fun ColumnScope.PlaceOrderMenu(selectDishes: () -> Unit) {
    // The same view model instance is handed to SearchResultItem, so the menu and the search
    // results edit one selectedDishes map.
    val viewModel: PlaceOrderViewModel = viewModel()
    val listState: LazyListState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    // Keyed on listState, so collection restarts only if the list state object changes;
    // snapshotFlow emits when the first visible index changes, and each value goes to a new
    // ScrollIndexCollector built around the view model.
    LaunchedEffect(listState) {
        snapshotFlow { listState.firstVisibleItemIndex }.collect {
            ScrollIndexCollector(viewModel).emit(it)
        }
    }
    // The Box stacks its children: the menu column first, then the search overlay drawn over it.
    // weight(1f) comes from the ColumnScope receiver, which is why this function extends
    // ColumnScope.
    Box(modifier = Modifier
        .fillMaxWidth()
        .weight(1f)
        .padding(top = 1.dp),
        contentAlignment = Alignment.TopStart){
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The banner depends on the active filter string; any other filter value shows no
            // banner.
            when (viewModel.dishFilter.value) {
                "out_of_stock_today" -> {
                    Text(
                        stringResource(R.string.place_order_out_of_stock_tips),
                        modifier = Modifier.fillMaxWidth().background(Color(0xFFFFF3EE)).padding(horizontal = 16.dp, vertical = 12.dp),
                        style = AppTypography.tipText().copy(color = AppColors.accent())
                    )
                }
                "in_stock" -> {
                    Text(
                        stringResource(R.string.place_order_in_stock_tips),
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(AppColors.selectedSurface())
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        style = AppTypography.tipText().copy(color = AppColors.selectedBorder())
                    )
                }
                else -> {}
            }
        // The row takes the height left under the banner.
        Row(
            Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            // -------------------- 分类列表 --------------------
            CategoryList(
                categories = viewModel.categoryList.value,
                selectedCategoryId = viewModel.currentCategoryId.value,
                onCategoryClick = { categoryId ->
                    coroutineScope.launch {
                        // Scrolling suspends, so it runs in the remembered scope launched from the
                        // click; ScrollToItemAction is built for the tapped id and invoked with
                        // this coroutine scope.
                        ScrollToItemAction(listState, viewModel, categoryId)(this)
                    }
                }
            )

            // -------------------- 菜品列表 --------------------
            DishesList(
                scope = this,
                orderBySeat=viewModel.orderBySeat.value,
                seat = viewModel.selectedSeatNumber.value,
                listState=listState,
                categories = viewModel.categoryList.value,
                selectedDishes = viewModel.selectedDishes,
                dishesByCategory = viewModel.dishesByCategory.value,
                onDishClick = { dish ->
                    viewModel.selectDish(dish)
                    selectDishes()
                },
                onOperate = { type, dish ->
                    viewModel.addDish(type, dish = dish, seatNumber = viewModel.selectedSeatNumber.value)
                }
            )
        }
    }
        // Any non-blank search text covers the whole menu with a full-size result list on an
        // opaque background; the menu underneath keeps its scroll state.
        if(viewModel.dishSearch.value.isNotBlank()) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .background(AppColors.pageBackground()),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(
                    count = viewModel.searchResults.size,
                ) { index ->
                    SearchResultItem(
                        dishes = viewModel.searchResults,
                        index = index,
                        viewModel = viewModel,
                        selectDishes
                    )
                }
            }
        }
    }
}

/**
 * Dish list grouped by category, or an empty state when there are no dishes.
 */
@Composable
fun DishesList(
    scope: RowScope,
    orderBySeat: Boolean,
    seat: Int? = null,
    listState: LazyListState,
    categories: List<DishesCategory>?,
    selectedDishes: SnapshotStateMap<String, SelectedDishes>,
    dishesByCategory: Map<String, List<DishesModel>>?,
    onDishClick: (DishesModel) -> Unit,
    onOperate: (DishesOperate, DishesModel) -> Unit
) {
    // Emptiness is judged on the dishes of every category together; if the map has dishes but
    // categories is null, the LazyColumn is drawn with no items.
    val dishes = dishesByCategory?.values?.flatten()
    if (dishes.isNullOrEmpty()) {
        EmptyState(Modifier.fillMaxSize().padding(top = 64.dp))
    } else {
        // DishesList is not a RowScope extension, so weight is reached through the scope passed
        // in.
        LazyColumn(
            modifier = scope.run { Modifier.weight(1f) },
            state = listState,
            contentPadding = PaddingValues(horizontal = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // 按分类展示菜品
            categories?.forEach { category ->
                val categoryDishes = dishesByCategory?.get(category.id)
                // Categories appear in the order of the categories list; one without dishes gets
                // no header, and dishes under ids missing from that list are not shown. With A
                // holding 3 dishes and B holding 2, the indices are 0 header A, 1-3 A dishes, 4
                // header B and 5-6 B dishes, which is the index space listState reports.
                if (!categoryDishes.isNullOrEmpty()) {
                    item {
                        // The header receives the whole map, not only this category's dishes.
                        DishesCategoryHeader(category, dishesByCategory).renderHeader(this)
                    }
                    items(
                        count = categoryDishes.size,
                    ) { index ->
                        DishesItem(
                            orderBySeat,
                            seat,
                            categoryDishes[index],
                            selectedDishes,
                            onDishClick,
                            onOperate
                        )
                    }
                }
            }
        }

    }
}

/**
 * One dish of the search results, ordered the same way as from the menu.
 */
@Composable
fun SearchResultItem(dishes: List<DishesModel>, index: Int, viewModel: PlaceOrderViewModel, selectDishes: () -> Unit) {
    // Uses the same seat, selection map and callbacks as the menu list, so a search result acts
    // the same as its card in the menu.
    DishesItem(
        viewModel.orderBySeat.value,
        viewModel.selectedSeatNumber.value,
        dishes[index],
        viewModel.selectedDishes,
        onDishClick = { dish -> viewModel.selectDish(dish); selectDishes() },
        onOperate = { type, dish -> viewModel.addDish(type, dish = dish, seatNumber = viewModel.selectedSeatNumber.value) }
    )
}
