/*
 * Backs a sub-order detail screen. It loads the local user, that user's shop, the shop settings
 * and the sub-order detail into Compose state, then sends cancel, confirm and abnormal/normal
 * marking requests through OrderRepository, and prints through methods inherited from
 * PrinterBaseViewModel. initPage must run first: shopItem and subOrderDetailState feed every later
 * request, and until they are set each request sends empty-string ids. Action results reach the UI
 * through eventFlow and abnormalStatus, and reach other screens through OrderEventBus and
 * OrderSyncManager.sync().
 */
package com.fensaren.phone_order.sub_order_detail.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope

import app.order.state.OrderEventBus

import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.exception.OrderStatusAbnormalException
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel

import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import sync.OrderSyncManager

class SubOrderDetailViewModel(
    private val orderRepository: OrderRepository,
    private val shopRepository: ShopRepository,
    private val userRepository: UserRepository,
    cloudPrinterRepository: CloudPrinterRepository,
    printerRepository: PrinterRepository,
    onlinePayRepository: OnlinePayRepository
) : PrinterBaseViewModel(printerRepository, cloudPrinterRepository, userRepository, shopRepository, orderRepository, null, onlinePayRepository
) {

    /**
     * Set only by initPage when getShopInfoById succeeds; while it is null, every request here
     * sends "" as the shop id.
     */
    var shopItem: ShopsItemModel? = null
    /**
     * Read from the cached operate settings in initPage; stays false when the cache is empty or
     * the printer flag is null.
     */
    var printerEnabled: Boolean = false
    /**
     * Covers only the first load in initPage, while refreshLoadState covers reloads made with
     * needRefresh = true and open-price updates.
     */
    val pageLoadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    val refreshLoadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    /**
     * Holds the latest event key, such as "order_cancel_success" or "mark_as_normal_failed"; being
     * a StateFlow it keeps only the most recent value.
     */
    val eventFlow = MutableStateFlow<EventModel<Any>?>(null)
    val shopSetting = mutableStateOf<ShopSettingModel?>(null)
    val subOrderDetailState = mutableStateOf<PhoneSubOrderDetailModel?>(null)
    /**
     * Stores the parentOrderStatus passed to initPage; no method in this class reads it.
     */
    var paymentStatus: String? = null
    val printing = mutableStateOf(false)
    val refundable = mutableStateOf(false)
    val confirmable = mutableStateOf(false)
    val abnormalMarkable = mutableStateOf(false)
    /**
     * Set to true when any order action fails with OrderStatusAbnormalException; nothing in this
     * class sets it back to false.
     */
    val abnormalStatus = mutableStateOf(false)
    private val user = mutableStateOf<User?>(null)
    fun getUser(): User? = user.value
    fun setUser(value: User?) { user.value = value }
    private val refreshing = mutableStateOf(false)

    fun isRefreshing(): Boolean {
        return refreshing.value
    }

    fun setRefreshing(value: Boolean) {
        refreshing.value = value
    }

    /**
     * A null id is sent as "". refreshLoadState changes only when needRefresh is true, so the
     * initPage call (default false) leaves it untouched. On failure the previously loaded detail
     * stays in subOrderDetailState.
     */
    suspend fun getSubOrderDetail(subOrderId: String?, needRefresh: Boolean = false) {
        if (needRefresh) {
            refreshLoadState.value = LoadState.Loading
        }
        orderRepository.getSubOrderDetail(subOrderId ?: "", shopItem?.shop_id ?: "").apply {
            if (isSuccess) {
                subOrderDetailState.value = getOrNull()
                if (needRefresh) {
                    refreshLoadState.value = LoadState.Completed
                }
            }
            if (exceptionOrNull() != null) {
                if (needRefresh) {
                    refreshLoadState.value = LoadState.Error
                }
            }
        }
    }

    val selectedDish: MutableState<DishItem?> = mutableStateOf(null)
    fun selectDish(dish: DishItem) {
        selectedDish.value = dish
    }

    /**
     * The detail is loaded with id. The parentOrderStatus argument is only stored in the property for
     * other callers.
     */
    fun initPage(id: String?, parentOrderStatus: String?) {
        this.paymentStatus = parentOrderStatus
        viewModelScope.launch {

            pageLoadState.value = LoadState.Loading

            // The user comes from local storage only, and getUser() below reads back the value
            // just stored.
            val user =  userRepository.getUserInfoFromLocal()?.user
            setUser(user)

            val shopSetting = shopRepository.getShopOperateSettingCache()
            if (shopSetting != null) {
                printerEnabled = shopSetting.feature_setting?.printer ?: false
            }

            val currentUser = getUser()
            // With no local user, neither the shop nor the detail is requested, so the page ends
            // in Error unless a detail was already loaded.
            if (currentUser != null) {
                 // Awaited before the async blocks because getShopSetting and getSubOrderDetail
                 // both read shopItem?.shop_id; starting them earlier would send "".
                 shopRepository.getShopInfoById(currentUser.shopId, currentUser.supplierId).apply {
                    if (isSuccess) {
                        shopItem = getOrNull()
                    }
                }
                // Shop settings and the sub-order detail load in parallel
                val shopSettingAsync = async {
                    shopRepository.getShopSetting(shopItem?.shop_id ?: "").apply {
                        if (isSuccess) {
                            this@SubOrderDetailViewModel.shopSetting.value = getOrNull()
                        }
                    }
                }
                val orderAsync = async {
                    getSubOrderDetail(id)

                }

                shopSettingAsync.await()
                orderAsync.await()
            }
            // Success is judged only by whether a detail is present, so a failed shop-settings
            // request still gives Completed.
            if (subOrderDetailState.value != null) {
                pageLoadState.value = LoadState.Completed
            } else {
                pageLoadState.value = LoadState.Error
            }
        }
    }

    fun cancelOrder() {
        viewModelScope.launch {

            // The cancel request sends only the sub-order id. On success it notifies both primary
            // and secondary buses, while confirmOrder notifies only the primary one.
            orderRepository.subOrderCancel(
                subOrderDetailState.value?.id ?: "",
            ).apply {
                if (isSuccess) {
                    eventFlow.value = EventModel("order_cancel_success")
                    OrderEventBus.emitPrimary()
                    OrderEventBus.emitSecondary()
                    OrderSyncManager.sync()
                }
                // OrderStatusAbnormalException raises the abnormalStatus flag instead of posting a
                // failure event, so the UI handles it separately.
                exceptionOrNull()?.let { error ->
                    if (error is OrderStatusAbnormalException) {
                        abnormalStatus.value = true
                    } else {
                        eventFlow.value = EventModel("order_cancel_failed")
                    }
                }
            }

        }
    }

    fun confirmOrder() {
        viewModelScope.launch {

            // Unlike cancel, confirm also needs the shop id, which is "" if initPage never loaded
            // the shop.
            orderRepository.subOrderConfirm(
                shopItem?.shop_id ?:    "",
                subOrderDetailState.value?.id ?: "",
            ).apply {
                if (isSuccess) {
                    eventFlow.value = EventModel("order_confirm_success")
                    OrderEventBus.emitPrimary()
                    OrderSyncManager.sync()
                }
                exceptionOrNull()?.let { error ->
                    if (error is OrderStatusAbnormalException) {
                        abnormalStatus.value = true
                    } else {
                        eventFlow.value = EventModel("order_confirm_failed")
                    }
                }
            }

        }
    }

    fun markAsAbnormal() {
        viewModelScope.launch {
            orderRepository.subOrderMarkAbnormal(subOrderDetailState.value?.id ?: "").apply {
                if (isSuccess) {
                    // Reloads with needRefresh = true, so refreshLoadState goes Loading and then
                    // Completed or Error. This call suspends, so the bus events and sync run only
                    // after the reload finishes.
                    getSubOrderDetail(subOrderDetailState.value?.id ?: "", true)
                    OrderEventBus.emitPrimary()
                    OrderEventBus.emitSecondary()
                    OrderEventBus.emitOrder()
                    OrderSyncManager.sync()
                }
                exceptionOrNull()?.let { error ->
                    if (error is OrderStatusAbnormalException) {
                        abnormalStatus.value = true
                    } else {
                        eventFlow.value = EventModel("mark_as_abnormal_failed")
                    }
                }
            }
        }
    }

    fun markAsNormal() {
        viewModelScope.launch {
            orderRepository.subOrderMarkNormal(subOrderDetailState.value?.id ?: "").apply {
                if (isSuccess) {
                    // Same reload as markAsAbnormal, but only the primary bus is notified and no
                    // sync is started.
                    getSubOrderDetail(subOrderDetailState.value?.id ?: "", true)
                    OrderEventBus.emitPrimary()
                }
                exceptionOrNull()?.let { error ->
                    if (error is OrderStatusAbnormalException) {
                        abnormalStatus.value = true
                    } else {
                        eventFlow.value = EventModel("mark_as_normal_failed")
                    }
                }
            }
        }
    }

    /**
     * Prints the chosen SPUs of this one sub-order, wrapped as a one-element list, through the
     * inherited printKitchen. The callbacks set the inherited print result flags.
     */
    fun printSpus(printSpuIds: List<String>) {
        val parentOrderId = subOrderDetailState.value?.parent_order_id ?: ""
        val subOrderId = subOrderDetailState.value?.id ?: ""
        printKitchen(
            true,
            parentOrderId,
            listOf(subOrderId),
            printSpuIds,
            {
                printSuccessState.value = true
            },
            {
                printFailureState.value = true
            }
        )
    }

    /**
     * Keeps the first item for each spu_id, so items with spu_ids A, B, A give [A, B]. Returns a
     * new empty list when the detail or its items are null.
     */
    fun getUniqueDishes(): ArrayList<DishItem> {
        return ArrayList<DishItem>(
            subOrderDetailState.value?.dishes_item_info?.items?.distinctBy { it.spu_id } ?: emptyList()
        )
    }

    /**
     * Fills in the ids and type from the loaded detail, using "" for missing values, and calls the
     * inherited printSubOrder overload.
     */
    fun printSubOrder() {
        val parentOrderId = subOrderDetailState.value?.parent_order_id ?: ""
        val subOrderId = subOrderDetailState.value?.id ?: ""
        val type = subOrderDetailState.value?.type ?: ""

        printSubOrder(
            parentOrderId,
            subOrderId,
            type,
            {
                printSuccessState.value = true
            },
            {
                printFailureState.value = true
            }
        )
    }

    /**
     * Passes priceCents and amountEur through unchanged, both nullable, together with the parent
     * order id and the shop id.
     */
    fun updateDishesOpenPrice(dishId: String, priceCents: Long?, amountEur: Double?) {
        viewModelScope.launch {
            refreshLoadState.value = LoadState.Loading
            val parentOrderId = subOrderDetailState.value?.parent_order_id ?: ""
            orderRepository.updateDishesOpenPrice(
                dishId,
                priceCents,
                amountEur,
                parentOrderId,
                shopItem?.shop_id ?: ""
            ).apply {
                if (isSuccess) {
                    // This reload sets refreshLoadState itself, and the next line then sets it to
                    // Completed unless the reload failed.
                    getSubOrderDetail(subOrderDetailState.value?.id, true)
                    if (refreshLoadState.value != LoadState.Error) refreshLoadState.value = LoadState.Completed
                }
                // Any failure sets Error directly, and the detail is not reloaded.
                exceptionOrNull()?.let { error ->
                    refreshLoadState.value = LoadState.Error
                }
            }

        }
    }
}
