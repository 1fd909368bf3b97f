/*
 * Holds the cart and order context given by setupOrder, which also starts the first price
 * calculation. calculate and submitOrder both build request items from the current dishes, and
 * read the shop id and fare version again on each call. Results land in Compose states. A created
 * order is published through orderEvent as "order_create_success". When the server refuses dishes,
 * refuse drops them and prices the rest again. If none would remain, it sends "all_dishes_invalid"
 * instead.
 */
package com.fensaren.phone_order.confirm_order.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.order.state.OrderEventBus
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.order.exception.OrderDishesInvalidException
import com.fensaren.data.order.exception.OrderDishesOutOfStockException
import com.fensaren.data.order.model.confirm.ExtraParamsModel
import com.fensaren.data.order.model.confirm.OrderCalculateModel
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.model.DeliveryPlatformModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.order.model.SelectedExtra
import com.fensaren.phone_common.order.model.ShoppingCarDishes
import com.fensaren.phone_order.R
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import navigation.NavigationRouter

/**
 * Confirms the cart handed over by the place-order page: prices it on the server, then creates the
 * order, or adds the dishes to [orderId] as a new round when an order is already open.
 */
class ConfirmOrderViewModel(
    private val orderRepository: OrderRepository,
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
) : ViewModel() {
    /**
     * A snapshot list, so the page redraws when dishes are added or removed.
     */
    val dishes = mutableStateListOf<ShoppingCarDishes>()
    /**
     * Only setupOrder sets this and the other privately set fields below.
     */
    var tableId = ""
        private set
    var tableName = ""
        private set
    /**
     * Null or blank means a new order is created. Otherwise the dishes are added to this order.
     */
    var orderId: String? = null
        private set
    var isOpenSeatOrder = false
        private set
    var platform: DeliveryPlatformModel? = null
        private set
    /**
     * Null unless setupOrder received a positive diner count.
     */
    val people = mutableStateOf<Int?>(null)
    /**
     * Defaults to "in-store". "take-away" marks every item as takeaway in createItems.
     */
    val orderType = mutableStateOf("in-store")
    val remark = mutableStateOf("")
    /**
     * Sent only when a new order is created, never when adding to an open one.
     */
    val pickUpCode = mutableStateOf("")
    /**
     * Null until the first successful calculation. A failed calculation keeps the previous result.
     */
    val calculateResult = mutableStateOf<OrderCalculateModel?>(null)
    val loadState = mutableStateOf(LoadState.NoLoading)
    /**
     * Guards against submitting twice. submitOrder sets it and clears it when the request ends.
     */
    val submitting = mutableStateOf(false)

    /** The message of the last refusal: the dishes the server would not take, or a failure. */
    val errorMessage = mutableStateOf<String?>(null)
    /**
     * As a StateFlow it keeps the latest event as its value, so each new collector receives it
     * again.
     */
    private val orderEvent = MutableStateFlow<EventModel<OrderCreateResultModel>?>(null)

    fun orderEventFlow(): StateFlow<EventModel<OrderCreateResultModel>?> = orderEvent

    /**
     * A copy, so callers do not see later changes to the cart.
     */
    fun carDishes(): List<ShoppingCarDishes> = dishes.toList()

    fun setupOrder(
        carDishes: List<ShoppingCarDishes>,
        tableId: String?,
        tableName: String?,
        people: Int?,
        isOpenSeatOrder: Boolean?,
        orderType: String?,
        platform: DeliveryPlatformModel?,
        orderId: String?,
    ) {
        // Replaces any earlier cart rather than adding to it.
        dishes.clear()
        dishes.addAll(carDishes)
        this.tableId = tableId.orEmpty()
        this.tableName = tableName.orEmpty()
        // Zero or negative counts become null. For example, 0 → null and 4 → 4.
        this.people.value = people?.takeIf { it > 0 }
        this.isOpenSeatOrder = isOpenSeatOrder == true
        // Null or empty becomes "in-store".
        this.orderType.value = if (orderType.isNullOrEmpty()) "in-store" else orderType
        this.platform = platform
        this.orderId = orderId
        // Prices the cart at once. An empty cart makes no request.
        calculate()
    }

    fun calculate() {
        // With an empty cart there is no request, and calculateResult keeps its previous value.
        if (dishes.isEmpty()) return
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            // The platform code is an empty string when no delivery platform was given.
            orderRepository.orderCalculate(shopId(), orderType.value, createItems(), platform?.platform.orEmpty(), fareVersion())
                .onSuccess {
                    calculateResult.value = it
                    loadState.value = LoadState.Completed
                }
                .onFailure {
                    loadState.value = LoadState.Error
                    // Refusal handling may shrink the cart and call calculate again.
                    refuse(it)
                }
        }
    }

    fun submitOrder() {
        // Ignores taps while a submission is running or when the cart is empty.
        if (submitting.value || dishes.isEmpty()) return
        submitting.value = true
        // Cleared so that a later failure, even with the same text, fires the page's toast again.
        errorMessage.value = null
        viewModelScope.launch {
            // A new order carries the table, platform, remark, pick-up code and diner count.
            // Adding to an open order sends only the items and the remark.
            val result = if (orderId.isNullOrBlank()) {
                orderRepository.orderCreate(
                    shopId(), createItems(), orderType.value, tableId, platform?.platform.orEmpty(),
                    remark = remark.value, pickMealNumber = pickUpCode.value, numberOfDiners = people.value, fareVersion = fareVersion()
                )
            } else {
                // Not null here, because the blank check above failed.
                orderRepository.tableOrderAddDishes(shopId(), orderId!!, createItems(), remark.value)
            }
            // Success publishes the created order. Failure goes through refuse, which may drop
            // dishes and price the rest again.
            result.onSuccess { orderEvent.value = EventModel("order_create_success", it) }.onFailure { refuse(it) }
            // Reset after either outcome, which enables the confirm button again.
            submitting.value = false
        }
    }

    /** Called once the order is in: the order lists are told, and the user goes back home. */
    fun onOrderCreated(data: OrderCreateResultModel) {
        viewModelScope.launch {
            // The three bus events are sent before going home, in this order.
            OrderEventBus.emitOrder(data.order_id)
            OrderEventBus.emitPrimary()
            OrderEventBus.emitSecondary()
            NavigationRouter.returnHome()
        }
    }

    fun removeDish(dish: ShoppingCarDishes) {
        // Removes the first entry equal to the given dish, then prices what is left. If nothing is
        // left, no request is made.
        dishes.remove(dish)
        calculate()
    }

    /**
     * Dishes the server refuses (out of stock or no longer sold) leave the list and are named in
     * [errorMessage]; when none is left the page is told that every dish is invalid.
     */
    private fun refuse(e: Throwable) {
        // Only the two dish exceptions name refused items, and entries without an item_id are
        // skipped. Any other error gives null.
        val failedIds = when (e) {
            is OrderDishesOutOfStockException -> e.failedDishesItems
            is OrderDishesInvalidException -> e.failedDishesItems
            else -> null
        }?.mapNotNull { it.item_id }
        if (failedIds == null) {
            // For other errors the message is the exception's text, or the generic failure text.
            errorMessage.value = e.message ?: StringUtils.getString(R.string.common_fail)
            return
        }
        // Matches by cart item id. For example, refused ids [a, c] with cart a, b, c gives failed
        // a and c.
        val failed = dishes.filter { it.id in failedIds }
        // The out-of-stock text and the invalid text both receive the names of the refused dishes,
        // joined with ", ".
        errorMessage.value = StringUtils.getString(
            if (e is OrderDishesOutOfStockException) R.string.confirm_order_dishes_out_of_stock else R.string.confirm_order_dishes_invalid,
            failed.joinToString(", ") { it.dishes.name }
        )
        // For example, a cart of 2 with both refused sends the event and leaves the cart
        // unchanged.
        if (failed.size == dishes.size) {
            orderEvent.value = EventModel("all_dishes_invalid")
        } else {
            // Otherwise the refused dishes leave the cart and the remainder is priced again.
            dishes.removeAll(failed)
            calculate()
        }
    }

    /**
     * One request item per cart line. The seat number is sent as a string, and takeaway follows
     * orderType.
     */
    private fun createItems(): List<OrderCreateDishModel> = dishes.map { dish ->
        OrderCreateDishModel(
            extra_needing_list = dish.selectedNeeds.toParams(),
            extra_option_list = dish.selectedOptions.toParams(),
            spu_id = dish.dishes.id,
            sku_id = dish.dishes.skuId,
            quantity = dish.quantity,
            item_id = dish.id,
            is_open_price = dish.dishes.is_open_price,
            open_price = dish.dishes.open_price,
            weight = dish.dishes.weight,
            seat_number = dish.seatNumber?.toString(),
            is_takeaway = orderType.value == "take-away",
        )
    }

    /**
     * Each group id is paired with the ids of the chosen values, and a null map gives an empty
     * list. For example, {"g1": [x, y]} becomes ExtraParamsModel("g1", [x.id, y.id]).
     */
    private fun Map<String, List<SelectedExtra>>?.toParams(): List<ExtraParamsModel> =
        this?.map { (groupId, values) -> ExtraParamsModel(groupId, values.map { it.id }) } ?: emptyList()

    /**
     * Empty when there is no stored user or shop.
     */
    private suspend fun shopId() = userRepository.getUserInfoFromLocal()?.user?.shopId.orEmpty()

    /**
     * "v2" when the shop repository reports fee v2, otherwise an empty string.
     */
    private suspend fun fareVersion() = if (shopRepository.isFeeV2()) "v2" else ""
}
