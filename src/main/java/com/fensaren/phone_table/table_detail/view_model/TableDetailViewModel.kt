/*
 * Backs the table order detail screen with Compose state. initData reads the local user and cached
 * shop settings, fetches the shop and its settings, and loads the table detail. It also starts
 * collectors on the order, action and app event buses, and each of those re-fetches the detail.
 * User actions such as refund, cancel, urge, open price, confirm and print call a repository,
 * report through eventFlow or the printing flags, and then usually reload the detail under
 * refreshState. Most requests take the shop id from shopsItem, so initData has to run before them
 * or they send an empty id.
 */
package com.fensaren.phone_table.table_detail.view_model

import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.data.order.model.detail.groupBySeatNumberMap
import com.fensaren.data.order.model.ext.refund_reason_other
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.model.PhoneTableDetailModel
import com.fensaren.data.table.model.isSeatOrder
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import com.fensaren.phone_common.table.model.ChooseSeatItemModel
import com.fensaren.phone_table.R
import actionbus.ActionEventBus
import util.orFalse
import events.AppEventBus
import app.order.state.OrderEventBus
import session.UserSessionHolder
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The print-related repositories are only forwarded to the base class; the rest are also kept for
 * the calls made in this class.
 */
class TableDetailViewModel(
    private val tableRepository: TableRepository,
    private val shopRepository: ShopRepository,
    private val userRepository: UserRepository,
    private val orderRepository: OrderRepository,
    cloudPrinterRepository: CloudPrinterRepository,
    printerRepository: PrinterRepository,
    onlinePayRepository: OnlinePayRepository,

    ) : PrinterBaseViewModel(
    printerRepository, cloudPrinterRepository, userRepository, shopRepository, orderRepository,
    tableRepository, onlinePayRepository
) {
    /**
     * Tracks only the first load in initData: Loading, then Completed if a table detail arrived,
     * otherwise Error.
     */
    val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    /**
     * Tracks reloads after the first load and the progress of actions; getTableDetail changes it
     * only when needRefresh is true.
     */
    val refreshState = mutableStateOf<LoadState>(LoadState.NoLoading)
    var userState by mutableStateOf<User?>(null)
    val shopSettingState = mutableStateOf<ShopSettingModel?>(null)
    val tableDetailState = mutableStateOf<PhoneTableDetailModel?>(null)
    val dishState = mutableStateOf<DishItem?>(null)
    /**
     * Set together with dishState by selectDish; returnDishes sends it, so it stays empty until a
     * dish has been selected.
     */
    var subOrderId = ""
    val refundSuccessState = mutableStateOf(false)
    /**
     * Carries one-shot string events for the screen; failures of cancel, urge and confirm all post
     * "cancel_order_fail".
     */
    val eventFlow = MutableStateFlow<EventModel<String>?>(null)

    val splitCheckoutDialogVisible = mutableStateOf(false)
    var loadingVisibleState = mutableStateOf(false)
    var permissionDeniedDialogVisible by mutableStateOf(false)
    var cancelDialogVisible by mutableStateOf(false)
    /**
     * Derived in getTableDetail from the first dish of the first new or historical sub-order only.
     */
    val openBillState = mutableStateOf(false)//是否含税


    val guestCountRequiredState = mutableStateOf(false)
    val orderBySeatState = mutableStateOf(false)

    /**
     * Falls back to 1 when the detail has no diner count, so getTableDetail can read it with !!
     * right after setting it.
     */
    val numberOfDinersState = mutableStateOf<Int?>(null)

    /**
     * Rebuilt only for seat orders with at least one diner; otherwise it keeps its previous
     * content.
     */
    val chooseSeatItems = mutableStateListOf<ChooseSeatItemModel>()

    var seatNumbers: List<String>? = null
    var fareV2Enabled = true

    var hasHisDishes = false

    var shopsItem: ShopsItemModel? = null
    var printerEnabled:Boolean = false
    val printingState = mutableStateOf(false)
    val printerNotConnectedState = mutableStateOf(false)
    val moveTableSuccessState = mutableStateOf(false)

    /** The order was opened by another employee than the one logged in. */
    val isOtherTableState = derivedStateOf {
        // A blank or missing employee id gives false, and a set id with no logged-in user gives
        // true; for example, employee "u2" with logged-in user "u1" gives true.
        tableDetailState.value?.employee?.user_id.let { !it.isNullOrEmpty() && it != userState?.userId }
    }
    /**
     * Only the "UNPAID" status counts as open, so a detail that has not loaded yet gives false.
     */
    val isOrderStillOpen get() = tableDetailState.value?.status == "UNPAID"
    val canAddDish get() = isOrderStillOpen && userState?.permissions?.contains("place_order") == true

    /**
     * Call once per ViewModel, because every call starts another set of event collectors and each
     * event would then reload the detail once per set.
     */
    fun initData(orderId: String?, seatId: ArrayList<String>?) {
        this.seatNumbers = seatId
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            // Runs first so that the seat and guest-count flags and the optional ActionEventBus
            // collector are in place before any detail arrives.
            initShopModuleSetting()
            val userModel = userRepository.getUserInfoFromLocal()
            userState = userModel?.user
            val result = shopRepository.getShopOperateSettingCache()
            result?.let {
                printerEnabled = it.feature_setting?.printer ?: false
                fareV2Enabled = it.feature_setting?.fare_v2.orFalse()
            }
            // With no local user, nothing is fetched, tableDetailState stays null and loadState
            // ends as Error.
            userState?.let { user ->
                val shopResult = shopRepository.getShopInfoById(user.shopId, user.supplierId)
                if (shopResult.isSuccess) {
                    // Must finish before the two async blocks start, because both read shopsItem
                    // for the shop id.
                    shopsItem = shopResult.getOrThrow()
                }
                // The shop settings fetch and the table detail fetch run at the same time, and
                // both are awaited before loadState is decided.
                val shopSettingDeferred = async {
                    val resultShopSetting = shopRepository.getShopSetting(shopsItem?.shop_id ?: "")
                    resultShopSetting.onSuccess {
                        shopSettingState.value = it
                    }
                    UserSessionHolder.shiftSettingFlow().value = shopRepository.getShiftSetting(shopsItem?.shop_id ?: "")
                }
                val tableDeferred = async {
                    getTableDetail(orderId)
                }
                shopSettingDeferred.await()
                tableDeferred.await()
            }
            if (tableDetailState.value != null) {
                loadState.value = LoadState.Completed
            } else {
                loadState.value = LoadState.Error
            }
        }
        // These collectors are launched right away; they do not wait for the load above to finish.
        collectEventUpdate()
        viewModelScope.launch {
            AppEventBus.events.collect { event ->
                if (event.event == "move_dish_event_success") {
                    refreshTableDetail()
                }
            }
        }
    }

    /**
     * Reads the order-setting flags from the cache; if the cache is empty, the flags keep their
     * false defaults.
     */
    suspend fun initShopModuleSetting() {
        val result = shopRepository.getShopOperateSettingCache()
        result?.let {
            val settingModel = it.order_setting
            guestCountRequiredState.value = settingModel?.requires_guest_count.orFalse()
            orderBySeatState.value = settingModel?.order_by_seat.orFalse()
        }
        // The ActionEventBus collector starts only when a guest count is required; it reloads the
        // detail on any action event, including the refresh sent by changePeopleDiningNumber.
        if (guestCountRequiredState.value) {
            viewModelScope.launch {
                ActionEventBus.events().collect {
                    refreshTableDetail()
                }
            }
        }
    }

    /**
     * Reloads under refreshState and uses the current detail id, or an empty id if nothing has
     * loaded yet.
     */
    fun refreshTableDetail() {
        viewModelScope.launch {
            getTableDetail(tableDetailState.value?.id, true)
        }
    }

    fun collectEventUpdate() {
        viewModelScope.launch {
            OrderEventBus.orderEvents.collect { event ->
                if (event != null) {
                    if (event.data != null) {
                        // An event that carries data replaces the loaded detail's id in place, so
                        // the reload below fetches that order instead.
                        tableDetailState.value?.id = event.data
                    }
                    refreshTableDetail()
                }
            }
        }
    }

    /**
     * On success, replaces the detail, stamps every dish with its sub-order id, rebuilds the seat
     * list and recomputes the open-price and tax flags; on failure, only refreshState changes.
     */
    suspend fun getTableDetail(orderId: String?, needRefresh: Boolean = false) {
        if (needRefresh) {
            refreshState.value = LoadState.Loading
        }
        val result = tableRepository.getPhoneTableDetail(
            orderId ?: "", shopsItem?.shop_id ?: ""
        )
        result.onSuccess { data ->
            tableDetailState.value = data
            numberOfDinersState.value = data.quantity?.number_of_diners ?: 1
            // selectDish and refund requests rely on each dish knowing which sub-order it came
            // from.
            data.new_sub_orders?.forEach { subOrder ->
                subOrder.dishes_item_info?.items?.forEach { dish ->
                    dish.sub_order_id = subOrder.id
                }
            }
            data.his_sub_orders?.forEach { subOrder ->
                subOrder.dishes_item_info?.items?.forEach { dish ->
                    dish.sub_order_id = subOrder.id
                }
            }
            kotlin.run {
                if (data.isSeatOrder) {
                    val numberOfDiners = numberOfDinersState.value!!
                    if (numberOfDiners > 0) {
                        chooseSeatItems.clear()
                        val allDishes = buildList {
                            data.new_sub_orders.orEmpty().forEach { subOrder ->
                                addAll(subOrder.dishes_item_info?.items.orEmpty())
                            }
                            data.his_sub_orders.orEmpty().forEach { subOrder ->
                                addAll(subOrder.dishes_item_info?.items.orEmpty())
                            }
                        }
                        // Dishes are keyed by seat number as a string; with 3 diners and seat 2
                        // holding quantities 2 and 1, seat 2 gets a total of 3, while seats 1 and
                        // 3 get a null list and 0.
                        val groupedDishes = groupBySeatNumberMap(allDishes)
                        for (seatNumber in 1..numberOfDinersState.value!!) {
                            val seatDishes = groupedDishes["$seatNumber"]
                            val totalQuantity =
                                seatDishes?.sumOf { it.quantity ?: 0 } ?: 0
                            chooseSeatItems.add(
                                ChooseSeatItemModel(
                                    seatNumber, seatDishes?.let { ArrayList(it) }, orderId ?: "",
                                    totalQuantity
                                )
                            )
                        }
                    }

                }
            }
            //历史子订单中是否有正常状态的开价菜
            hasHisDishes = tableDetailState.value?.his_sub_orders.orEmpty().any { subOrder ->
                subOrder.dishes_item_info?.items.orEmpty().any { dish ->
                    dish.status == "normal" && dish.is_open_price == true
                }
            }
            // Only the first dish of the first historical sub-order and of the first new sub-order
            // are checked; either one being inclusive sets openBillState.
            val inclusiveTax = data.his_sub_orders?.getOrNull(0)?.dishes_item_info?.items?.getOrNull(0)?.is_inclusive_tax
            val inclusiveTaxForNew = data.new_sub_orders?.getOrNull(0)?.dishes_item_info?.items?.getOrNull(0)?.is_inclusive_tax
            openBillState.value = inclusiveTax.orFalse() || inclusiveTaxForNew.orFalse()
            if (needRefresh) {
                refreshState.value = LoadState.Completed
            }
        }
        result.onFailure {
            if (needRefresh) {
                refreshState.value = LoadState.Error
            }
        }
    }

    /**
     * True only when the session is not restricted, permissions are enabled, the id has the
     * permission, and the id is non-null and non-empty.
     */
    fun checkUserPermission(userId: String?): Boolean {
        return !UserSessionHolder.isRestricted() && UserSessionHolder.permissionEnabled().value &&
                UserSessionHolder.hasPermission(userId) && userId?.isNotEmpty().orFalse()
    }

    fun selectDish(subOrderId: String, dish: DishItem) {
        this.subOrderId = subOrderId
        dishState.value = dish
    }

    /**
     * Refunds the dish chosen by selectDish; on success it raises refundSuccessState and reloads,
     * and on failure nothing changes.
     */
    fun returnDishes(reasonType: Int, reason: String, pwd: String?) {
        viewModelScope.launch {
            val result = tableRepository.refundDish(
                shopsItem?.shop_id ?: "",
                subOrderId,
                dishState.value?.id ?: "",
                reasonType,
                pwd ?: "",
                reason
            )
            if (result.isSuccess) {
                refundSuccessState.value = true
                getTableDetail(tableDetailState.value?.id, true)
            }
        }
    }

    fun changePeopleDiningNumber(numberOfDiners: Int) {
        viewModelScope.launch {
            // The new count is shown before the request is sent and is kept even if the update
            // fails.
            numberOfDinersState.value = numberOfDiners
            val userInfoModel = userRepository.getUserInfoFromLocal()
            val shopId = userInfoModel?.user?.shopId ?: ""
            val result = orderRepository.updateNumberOfDiners(
                tableDetailState.value?.id ?: "",
                shopId,
                numberOfDiners
            )
            if (result.isSuccess) {
                // The refresh event reaches the ActionEventBus collector, which exists only when a
                // guest count is required.
                ActionEventBus.emitRefresh()
                ToastUtils.showShort(R.string.common_success)
            }
        }
    }

    fun orderCancel(
        reasonType: String,
        reasonMessage: String
    ) {
        viewModelScope.launch {
            refreshState.value = LoadState.Loading
            val result = orderRepository.orderCancel(
                shopsItem?.shop_id ?: "",
                tableDetailState.value?.id ?: "",
                reasonType,
                reasonMessage
            )
            if (result.isSuccess) {
                eventFlow.value = EventModel("cancel_order_success")
                // The primary order event is sent only when the order still has new sub-orders;
                // the secondary event and a reload are always sent.
                if (!tableDetailState.value?.new_sub_orders.isNullOrEmpty()) {
                    OrderEventBus.emitPrimary()
                }
                OrderEventBus.emitSecondary()
                ActionEventBus.emitReload()
                refreshState.value = LoadState.Completed
            } else {
                eventFlow.value = EventModel("cancel_order_fail")
                refreshState.value = LoadState.Completed
            }

        }
    }

    fun getUniqueDishes(): ArrayList<DishItem> {
        val allDishes = buildList {
            tableDetailState.value?.new_sub_orders.orEmpty().forEach { subOrder ->
                addAll(subOrder.dishes_item_info?.items.orEmpty())
            }
            tableDetailState.value?.his_sub_orders.orEmpty().forEach { subOrder ->
                addAll(subOrder.dishes_item_info?.items.orEmpty())
            }
        }
        // Keeps the first dish for each spu_id, with new sub-orders first; all dishes with a null
        // spu_id count as a single id.
        val seenSpuIds = HashSet<String?>()
        return ArrayList(allDishes.filter { dish ->
            seenSpuIds.add(dish.spu_id)
        })
    }

    fun printBill() {
        val tableOrderId = tableDetailState.value?.id ?: ""
        val type = tableDetailState.value?.type ?: ""
        // The first callback marks printing as started and the second reports that no printer is
        // connected.
        printReceipt(
            tableOrderId, type,
            {
                printingState.value = true
            }, {
                printerNotConnectedState.value = true
            }
        )
    }

    fun printDishes(printSpuIds: List<String>) {
        // Does nothing until a detail has loaded; the kitchen print covers all new and historical
        // sub-order ids together.
        val detail = tableDetailState.value ?: return

        val result = detail.new_sub_orders.orEmpty() + detail.his_sub_orders.orEmpty()
        val id = detail.id ?: ""
        val subOrderIds = result.map { it.id ?: "" }
        printKitchen(
            false, id, subOrderIds, printSpuIds, {
                printingState.value = true
            }, {
                printerNotConnectedState.value = true
            }
        )
    }

    fun urge() {
        viewModelScope.launch {
            refreshState.value = LoadState.Loading
            val result = orderRepository.orderUrge(shopsItem?.shop_id ?: "", tableDetailState.value?.id ?: "")
            if (result.isSuccess) {
                eventFlow.value = EventModel("urge_success")
                OrderEventBus.emitSecondary()
                ActionEventBus.emitReload()
                refreshState.value = LoadState.Completed
            } else {
                // The urge failure reuses the cancel-failure event name, so the screen shows the
                // same reaction for both.
                eventFlow.value = EventModel("cancel_order_fail")
                refreshState.value = LoadState.Completed
            }
        }
    }

    fun updateDishesOpenPrice(dishId: String, price: Long?, discountPriceForGuest: Double?) {
        viewModelScope.launch {
            refreshState.value = LoadState.Loading
            val result = orderRepository.updateDishesOpenPrice(
                dishId, price, discountPriceForGuest,
                tableDetailState.value?.id ?: "", shopsItem?.shop_id ?: ""
            )
            if (result.isSuccess) {
                // getTableDetail already sets refreshState from its own result; an Error from it
                // is kept.
                getTableDetail(tableDetailState.value?.id, true)
                if (refreshState.value != LoadState.Error) refreshState.value = LoadState.Completed
            }
            // A failed price update ends as Error without a reload.
            if (result.isFailure) {
                refreshState.value = LoadState.Error
            }
        }
    }

    fun checkCancelDishPermission() = checkPermission("cancel_product")

    /** Orders partly paid by split checkout ask first whether to close the order. */
    fun checkCancelOrderPermission(): Boolean {
        // The permission check runs first, so a user without the permission sees the permission
        // dialog and never sees the split-checkout dialog.
        if (!checkPermission("cancel_order")) return false
        if (tableDetailState.value?.flag?.is_split_checkout == true) {
            splitCheckoutDialogVisible.value = true
            return false
        }
        return true
    }

    /** Without the permission the insufficient-permission dialog (permissionDeniedDialogVisible) shows. */
    private fun checkPermission(permission: String): Boolean {
        // A user who has not loaded counts as lacking every permission.
        val granted = userState?.permissions?.contains(permission) == true
        if (!granted) permissionDeniedDialogVisible = true
        return granted
    }

    fun cancelOrder(reason: String) = orderCancel(refund_reason_other, reason)

    /** Confirms the new sub-orders that wait for confirmation, then prints the bill when asked. */
    fun confirmOrder(print: Boolean = false) {
        viewModelScope.launch {
            val shopId = shopsItem?.shop_id ?: ""
            // Sends the confirmations one after another and lets each request run even after an
            // earlier one fails; with no unconfirmed sub-orders, allConfirmed is true, so a
            // requested print still happens.
            val allConfirmed = tableDetailState.value?.new_sub_orders.orEmpty().filter { it.status == "UNCONFIRMED" }
                .map { orderRepository.subOrderConfirm(shopId, it.id ?: "") }.all { it.isSuccess }
            if (!allConfirmed) eventFlow.value = EventModel("cancel_order_fail")
            if (print && allConfirmed) printBill()
            // The reload runs after both success and failure, so the screen shows the statuses the
            // server now has.
            getTableDetail(tableDetailState.value?.id, true)
        }
    }

    fun moveTable() {
        // Moving the table is left to the screen, which reacts to this event; nothing is sent to a
        // repository here.
        eventFlow.value = EventModel("table_detail_page_to_move_table")
    }
}
