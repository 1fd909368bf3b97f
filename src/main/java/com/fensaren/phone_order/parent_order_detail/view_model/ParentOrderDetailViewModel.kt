/*
 * Backs the parent order detail screen. It loads a parent order together with its shop, settings,
 * user and payment channels, exposes them as Compose state, and runs the order's actions:
 * printing, tips editing, open price updates, urging, cancelling, checkout navigation and refunds.
 * initPage must run first, because it fills shopsItemModel and user, and later requests and checks
 * read their shop id and permissions, falling back to an empty id when either is absent. Actions
 * set loadState and report outcomes through toasts or the orderEvents and shiftEvent flows that
 * the screen observes. Refunds through a PAX channel go to the terminal first and then to the
 * server through orderRefundRequest, while successful changes reload the detail with
 * getOrderDetail.
 */
package com.fensaren.phone_order.parent_order_detail.view_model

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.exception.ShiftIsNotOpenException
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail_v2.OrderDetailTipsItemModel
import com.fensaren.data.order.model.ext.isPaxPay
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.PhonePayChannelListModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.permissionTips
import com.fensaren.data.user.model.permissionCancelOrder
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.checkout.model.isEzetapPay
import com.fensaren.phone_common.checkout.model.isGhlPay
import com.fensaren.phone_common.checkout.model.isPaxPay
import com.fensaren.phone_common.checkout.model.getPaymentChannel
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import com.fensaren.phone_order.R
import com.fensaren.project_common.cache.AppCache
import com.fensaren.project_common.net.CommonApiException
import app.cache2.AppConfig
import app.order.state.OrderEventBus
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import navigation.OrderNavigator
import app.device.local.PaxSiPayManager

class ParentOrderDetailViewModel(
    private val orderRepository: OrderRepository,
    val shopRepository: ShopRepository,
    private val userRepository: UserRepository,
    cloudPrinterRepository: CloudPrinterRepository,
    printerRepository: PrinterRepository,
    private val changeScheduleRepository: ChangeScheduleRepository,
    onlinePayRepository: OnlinePayRepository,
    private val checkoutRepository: CheckoutRepository
) : PrinterBaseViewModel(
    printerRepository,
    cloudPrinterRepository,
    userRepository,
    shopRepository,
    orderRepository,
    null,
    onlinePayRepository
) {

    /**
     * Filled by initPage from getShopInfoById; its shop_id is sent with every order request, and
     * an empty string is sent while it is still null.
     */
    var shopsItemModel: ShopsItemModel? = null

    /**
     * Set only by selectRefundMethod. orderRefund reads it to decide between a PAX terminal refund
     * and a plain server refund, and orderRefundRequest sends its enum or payment channel as the
     * refund channel.
     */
    var refundPaymentMethod: PhonePayChannelListModel? = null
        private set

    /**
     * Whether tips are refunded too; it stays null until selectRefundMethod runs. It is consulted
     * only when the payment is settled: it adds tips_total to the PAX return amount and is passed
     * as isRefundTips.
     */
    private var refundAllowed: Boolean? = null

    /**
     * Refund channels offered for this order, filtered in initPage by whether the order was paid
     * through PAX; it stays null if the payment setting or order detail failed to load.
     */
    var paymentChannels: List<PhonePayChannelListModel>? = null

    // Whether any sub order still holds a normal open price dish
    var hasOpenPriceDish = false
        private set

    var printerEnabled = false

    /**
     * Tracks the first page load only, and ends as Error when initPage could not obtain an order
     * detail; loadState below tracks individual actions.
     */
    val pageLoadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)

    val loadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)

    /**
     * Receives "order_start_shift" when a refund is rejected because no shift is open, kept apart
     * from orderEvents so the screen can react differently.
     */
    val shiftEvent = MutableStateFlow<EventModel<*>?>(null)

    /**
     * One-shot screen events keyed by string, such as "event_order_refund_success",
     * "order_urge_success" and "order_cancel_success", plus their failure counterparts.
     */
    val orderEvents = MutableStateFlow<EventModel<*>?>(null)

    var user: User? by mutableStateOf(null)

    val shopSetting: MutableState<ShopSettingModel?> = mutableStateOf(null)

    val orderDetail: MutableState<PhoneParentOrderDetailModel?> = mutableStateOf(null)

    val refundEnabled: MutableState<Boolean> = mutableStateOf(false)

    val refundMethodSelected: MutableState<Boolean> = mutableStateOf(false)

    val refundReason: MutableState<String> = mutableStateOf("")

    val refundReasonMessage: MutableState<String> = mutableStateOf("")

    var showNoRefundPermission by mutableStateOf(false)

    var fareLoading by mutableStateOf(false)

    var cancelAllowed by mutableStateOf(false)

    /**
     * Recomputed on every read from the current user, so it is only meaningful after initPage has
     * loaded the user.
     */
    val hasCancelPermission: Boolean
        get() = user.permissionCancelOrder()

    var showCheckoutUnconfirmTips by mutableStateOf(false)

    val showSplitCheckoutTips: MutableState<Boolean> = mutableStateOf(false)

    val showRefundConfirm: MutableState<Boolean> = mutableStateOf(false)

    /** Raised when a paid checkout of this order has no tips yet; selectedTips then holds that checkout. */
    val tipsPromptState: MutableState<Boolean> = mutableStateOf(false)

    val selectedDish: MutableState<DishItem?> = mutableStateOf(null)

    val requiresGuestCount: MutableState<Boolean> = mutableStateOf(false)

    var selectedTips: OrderDetailTipsItemModel? by mutableStateOf(null)

    /**
     * Created on first use; the PAX paths call initConnection on it before each terminal request.
     */
    val paxManager: PaxSiPayManager by lazy { PaxSiPayManager() }

    var showSplitCheckoutRefundTip: MutableState<Boolean> = mutableStateOf(false)
        private set

    var tipsEnabled: MutableState<Boolean> = mutableStateOf(false)
        private set

    var inventoryLinkActivated by mutableStateOf(true)

    /**
     * Null when the shop's inventory link is not activated. Otherwise it holds the persisted
     * choice, false by default, of whether refunded dishes return to inventory, and it is sent as
     * isReturnInventory.
     */
    var selectRefundInventory: MutableState<Boolean?> = mutableStateOf(null)
        private set

    /**
     * Starts true but is overwritten from the operate setting cache in initPage, where a missing
     * fare_v2 flag yields false.
     */
    var fareV2 = true

    /**
     * Sends the refund to the server, optionally carrying the card number and type from a PAX
     * response. For an unsettled payment tips are always refunded; for a settled one refundAllowed
     * decides. Call it only after selectRefundMethod, since refundPaymentMethod is dereferenced
     * with !!.
     */
    suspend fun orderRefundRequest(paxSiPayResponseModel: PaxSiPayResponseModel? = null) {
        loadState.value = LoadState.Loading
        orderRepository.orderRefund(
            shopId = shopsItemModel?.shop_id ?: "",
            orderId = orderDetail.value?.id ?: "",
            reason = refundReason.value,
            deviceType = "mobile",
            isReturnInventory = selectRefundInventory.value,
            isRefundTips = if (orderDetail.value.getPayment()?.is_settled == true) refundAllowed else true,
            reasonOther = refundReasonMessage.value,
            refundChannel = if (refundPaymentMethod?.is_enum == true) {
                refundPaymentMethod!!.enum
            } else {
                refundPaymentMethod!!.getPaymentChannel()
            },
            paymentNo = paxSiPayResponseModel?.cardNo,
            externalChannel = paxSiPayResponseModel?.cardType
        ).onSuccess {
            // Reload with loading so the refunded status is visible before the screen receives the
            // success event.
            getOrderDetail(orderDetail.value?.id, true)
            orderEvents.value = EventModel<Any>("event_order_refund_success")
        }.onFailure {
            orderRefundFail(it)
        }
        // Runs after both outcomes, so on failure it follows the Completed already set by
        // orderRefundFail.
        loadState.value = LoadState.Completed
    }

    suspend fun paxTransactionAdjust(
        context: Context,
        requestGlobalUid: String,
        requestTipAmount: String
    ): Result<PaxSiPayResponseModel> {
        // The connection is re-initialised on every adjust, using the host and port currently held
        // by AppConfig.
        paxManager.initConnection(AppConfig.paxHost(), AppConfig.paxPort())
        return paxManager.doCreditRequestForAdjustTips(context, requestGlobalUid, requestTipAmount)
    }

    fun printParentCheckout() {
        val detail = orderDetail.value ?: return
        // The success and failure callbacks raise the inherited print state flags that the screen
        // watches.
        printCheckout(
            detail.id ?: "",
            { printSuccessState.value = true },
            { printFailureState.value = true }
        )
    }

    fun printParentKitchen(printSpuIds: List<String>) {
        val detail = orderDetail.value ?: return
        val orderId = detail.id ?: ""
        // Every sub order id is passed, with null ids replaced by empty strings, so kitchen
        // tickets cover the whole parent order.
        val subOrderIds = detail.sub_order_list?.map { it.id ?: "" } ?: emptyList()
        printKitchen(
            false,
            orderId,
            subOrderIds,
            printSpuIds,
            { printSuccessState.value = true },
            { printFailureState.value = true }
        )
    }

    // Dishes of all sub orders, one per spu
    fun getPrintDishes(): ArrayList<DishItem> {
        // distinctBy keeps the first dish met for each spu_id across sub orders, in sub order
        // order; with no detail or no sub orders the result is an empty list.
        val dishes = orderDetail.value?.sub_order_list
            ?.flatMap { it.dishes_item_info?.items ?: emptyList() }
            ?.distinctBy { it.spu_id }
            ?: emptyList()
        return ArrayList(dishes)
    }

    fun printParentReceipt() {
        val detail = orderDetail.value ?: return
        printReceipt(
            detail.id ?: "",
            detail.type ?: "",
            { printSuccessState.value = true },
            { printFailureState.value = true }
        )
    }

    fun refreshParentOrderDetail() {
        viewModelScope.launch {
            getOrderDetail(orderDetail.value?.id, true)
        }
    }

    /**
     * Called from the refund sheet before orderRefund. It flags that a method was picked and
     * stores the method and the tips choice that the refund paths read.
     */
    fun selectRefundMethod(refundPaymentMethod: PhonePayChannelListModel, refundTips: Boolean) {
        refundMethodSelected.value = true
        this.refundPaymentMethod = refundPaymentMethod
        this.refundAllowed = refundTips
    }

    fun setRefundReason(selectedReason: String, otherReason: String) {
        refundReason.value = selectedReason
        refundReasonMessage.value = otherReason
    }

    /**
     * Any event on OrderEventBus, including those emitted by urge and orderCancel, triggers a
     * fresh detail load with loading. The collector lives until viewModelScope is cancelled.
     */
    fun collectEventUpdate() {
        viewModelScope.launch {
            OrderEventBus.orderEvents.collect {
                refreshParentOrderDetail()
            }
        }
    }

    /**
     * Cash tips are only recorded on the server. Other methods must first be adjusted on the PAX
     * terminal, and the server update runs only if that adjustment succeeds. In every case the
     * detail is reloaded afterwards, without toggling loadState.
     */
    fun editTips(context: Context, paymentMethod: String, tips: OrderDetailTipsItemModel, tipAmount: Long) {
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            val checkoutRecordId = tips.checkout_record_id ?: ""
            if (paymentMethod == "cash") {
                val shopId = userRepository.getUserInfoFromLocal()?.user?.shopId ?: ""
                checkoutRepository.orderTipsUpdate(tipAmount, checkoutRecordId, paymentMethod, shopId)
                    .onSuccess {
                        loadState.value = LoadState.Completed
                        ToastUtils.showShort(R.string.tips_modified_successfully)
                    }
                    .onFailure { e ->
                        if (e is CommonApiException) {
                            ToastUtils.showShort(e.msg ?: StringUtils.getString(R.string.common_fail))
                        } else {
                            ToastUtils.showShort(R.string.common_fail)
                        }
                        loadState.value = LoadState.Completed
                    }
            } else {
                // A single third party payment is adjusted directly, else the one paid at the tips' checkout time
                val paymentId = if (orderDetail.value?.third_party_payment_info_list?.size == 1) {
                    orderDetail.value?.third_party_payment_info_list?.firstOrNull()?.payment_id ?: ""
                } else {
                    orderDetail.value?.third_party_payment_info_list
                        ?.firstOrNull { tips.checkout_at == it.pay_at }
                        ?.payment_id ?: ""
                }
                paxTransactionAdjust(context, paymentId, tipAmount.toString())
                    .onSuccess {
                        val shopId = userRepository.getUserInfoFromLocal()?.user?.shopId ?: ""
                        checkoutRepository.orderTipsUpdate(tipAmount, checkoutRecordId, paymentMethod, shopId)
                            .onSuccess {
                                loadState.value = LoadState.Completed
                                ToastUtils.showShort(R.string.tips_modified_successfully)
                            }
                            .onFailure { e ->
                                if (e is CommonApiException) {
                                    ToastUtils.showShort(e.msg ?: StringUtils.getString(R.string.common_fail))
                                } else {
                                    ToastUtils.showShort(R.string.common_fail)
                                }
                                loadState.value = LoadState.Completed
                            }
                    }
                    .onFailure { e ->
                        loadState.value = LoadState.Completed
                        if (e is PaxException) {
                            ToastUtils.showShort(e.msg ?: StringUtils.getString(R.string.common_fail))
                        } else {
                            ToastUtils.showShort(R.string.common_fail)
                        }
                    }
            }
            // Runs after either branch finishes, since each Result callback is handled inline
            // within this coroutine.
            getOrderDetail(orderDetail.value?.id)
        }
    }

    /**
     * Fetches the parent order and, only on success, stores it and recomputes hasOpenPriceDish; a
     * failure leaves the previous detail in place and is returned for the caller to inspect.
     */
    suspend fun getOrderDetail(
        orderId: String?,
        needLoading: Boolean = false
    ): Result<PhoneParentOrderDetailModel> {
        if (needLoading) {
            loadState.value = LoadState.Loading
        }
        val result = orderRepository.getParentOrderDetail(orderId ?: "", shopsItemModel?.shop_id ?: "")
        result.onSuccess { model ->
            orderDetail.value = model
            // Example: a sub order whose only open price dish has a status other than "normal"
            // does not count, so hasOpenPriceDish ends false unless another sub order holds a
            // normal open price dish.
            val openPriceSubOrders = orderDetail.value?.sub_order_list?.filter { subOrder ->
                val openPriceDishes = subOrder.dishes_item_info?.items?.filter {
                    it.status == "normal" && it.is_open_price == true
                }
                !openPriceDishes.isNullOrEmpty()
            }
            hasOpenPriceDish = !openPriceSubOrders.isNullOrEmpty()
            if (needLoading) {
                loadState.value = LoadState.Completed
            }
        }
        return result
    }

    /**
     * Updates the state and persists the choice, so initPage restores it the next time the page
     * opens while the inventory link is active.
     */
    fun setupSelectRefundInventory(select: Boolean) {
        viewModelScope.launch {
            selectRefundInventory.value = select
            AppCache.saveBool(Utils.getApp(), PREF_KEY_SELECT_REFUND_INVENTORY, select)
        }
    }

    /**
     * The callback receives the sheet to open, or null when none should open. A PAX-paid split
     * checkout order shows a tip instead of the refund sheet, and a user without the refund
     * permission sees the no-permission prompt.
     */
    fun openRefundSheet(callback: (OrderSheetType?) -> Unit) {
        if (user?.permissions?.contains("refund") == true) {
            if (orderDetail.value?.flag?.is_split_checkout == true && orderDetail.value.isPaxPay()) {
                showSplitCheckoutRefundTip.value = true
                callback.invoke(null)
            } else {
                callback.invoke(OrderSheetType.Refund)
            }
        } else {
            showNoRefundPermission = true
            callback.invoke(null)
        }
    }

    fun updateDishesOpenPrice(dishId: String, amount: Long?, priceAmount: Double?) {
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            val orderId = orderDetail.value?.id ?: ""
            val shopId = shopsItemModel?.shop_id ?: ""
            orderRepository.updateDishesOpenPrice(dishId, amount, priceAmount, orderId, shopId)
                .onSuccess {
                    // The reload shows the new price and recomputes hasOpenPriceDish.
                    getOrderDetail(orderDetail.value?.id, true)
                    loadState.value = LoadState.Completed
                }
                .onFailure {
                    loadState.value = LoadState.Error
                }
        }
    }

    fun urge() {
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            val shopId = shopsItemModel?.shop_id ?: ""
            val orderId = orderDetail.value?.id ?: ""
            orderRepository.orderUrge(shopId, orderId)
                .onSuccess {
                    orderEvents.value = EventModel<Any>("order_urge_success")
                    // Notifies OrderEventBus so this screen's collector and any other listeners
                    // reload the order.
                    OrderEventBus.emitOrder()
                    loadState.value = LoadState.Completed
                }
                .onFailure {
                    loadState.value = LoadState.Error
                }
        }
    }

    fun dismissTipsPrompt() {
        tipsPromptState.value = false
    }

    /**
     * Unless the shop pays first, every round must be confirmed before checkout; checkout also needs
     * the check_out permission.
     */
    fun pay() {
        val detail = orderDetail.value ?: return
        // Only the "pay_first_eat_later" service method skips the confirmation check.
        val payFirst = shopSetting.value?.setting?.service_method == "pay_first_eat_later"
        // A null sub order list makes this false, so such an order counts as not fully confirmed.
        val allConfirmed = detail.sub_order_list?.none { it.status == "UNCONFIRMED" } == true
        when {
            // The checks run in order. An unconfirmed round is reported before a missing check_out
            // permission, and a missing permission reuses the no-permission prompt.
            !payFirst && !allConfirmed -> showCheckoutUnconfirmTips = true
            user?.permissions?.contains("check_out") != true -> showNoRefundPermission = true
            else -> OrderNavigator.toCheckout(detail.id.orEmpty())
        }
    }

    fun setSelectedDish(dish: DishItem) {
        selectedDish.value = dish
    }

    /**
     * The operate setting cache and the user are read first, and the shop info is awaited before
     * the parallel jobs start, because getOrderDetail reads shopsItemModel's shop_id. The shop
     * setting, order detail and payment setting then load concurrently. If there is no local user,
     * only the caches are applied and the page ends in Error unless a detail already exists.
     */
    fun initPage(orderId: String?) {
        viewModelScope.launch {
            pageLoadState.value = LoadState.Loading
            initShopModuleSetting()
            user = userRepository.getUserInfoFromLocal()?.user
            shopRepository.getShopOperateSettingCache()?.let { model ->
                printerEnabled = model.feature_setting?.printer ?: false
                inventoryLinkActivated = model.inventory_link_status == "activated"
                fareV2 = model.feature_setting?.fare_v2 == true
                // Without an activated inventory link the inventory choice is cleared to null so
                // that none is sent with a refund.
                if (!inventoryLinkActivated) {
                    selectRefundInventory.value = null
                } else {
                    selectRefundInventory.value =
                        AppCache.getBool(Utils.getApp(), PREF_KEY_SELECT_REFUND_INVENTORY, false)
                }
            }

            val currentUser = user
            if (currentUser != null) {
                shopRepository.getShopInfoById(currentUser.shopId, currentUser.supplierId).onSuccess {
                    shopsItemModel = it
                }
                val shopSettingJob = async {
                    shopRepository.getShopSetting(currentUser.shopId).onSuccess { shopSetting.value = it }
                }
                val orderDetailJob = async { getOrderDetail(orderId) }
                val paymentSettingJob = async { shopRepository.getShopPaymentSetting(currentUser.shopId) }
                shopSettingJob.await()
                val orderDetailResult = orderDetailJob.await()
                // Tips and payment channels depend on both the payment setting and the loaded
                // detail, so this block runs only after both jobs have finished.
                paymentSettingJob.await().onSuccess { model ->
                    tipsEnabled.value = model.tips?.enable == true && currentUser.permissionTips()
                    val detail = orderDetailResult.getOrNull()
                    // For a PAID order with tips enabled, the first tips entry that has no
                    // tips_details becomes selectedTips and raises the prompt.
                    if (detail != null && tipsEnabled.value && detail.status == "PAID") {
                        detail.tips?.tips_list?.firstOrNull { it.tips_details == null }?.let {
                            selectedTips = it
                            tipsPromptState.value = true
                        }
                    }
                    if (detail != null) {
                        // An order paid through PAX may only be refunded through PAX channels.
                        // Other orders get every open channel except GHL and Ezetap ones.
                        if (detail.isPaxPay()) {
                            model.pay_channel_list?.let { list ->
                                paymentChannels = list.filter { it.isPaxPay }
                            }
                        } else {
                            model.pay_channel_list?.let { list ->
                                paymentChannels = list.filter {
                                    it.is_open && !it.isGhlPay && !it.isEzetapPay
                                }
                            }
                        }
                    }
                }
            }

            // The page state depends only on whether a detail exists, so a failed shop or payment
            // setting load still shows the page.
            if (orderDetail.value != null) {
                pageLoadState.value = LoadState.Completed
            } else {
                pageLoadState.value = LoadState.Error
            }
        }
        // Starts listening right away, separately from the loading coroutine above.
        collectEventUpdate()
    }

    suspend fun initShopModuleSetting() {
        shopRepository.getShopOperateSettingCache()?.let { model ->
            requiresGuestCount.value = model.order_setting?.requires_guest_count == true
        }
    }

    /**
     * On success it notifies OrderEventBus before raising the success event, and that bus event
     * reloads the detail through the collector.
     */
    fun orderCancel(reasonType: String, reasonMessage: String) {
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            val shopId = shopsItemModel?.shop_id ?: ""
            val orderId = orderDetail.value?.id ?: ""
            orderRepository.orderCancel(shopId, orderId, reasonType, reasonMessage)
                .onSuccess {
                    OrderEventBus.emitOrder()
                    orderEvents.value = EventModel<Any>("order_cancel_success")
                    loadState.value = LoadState.Completed
                }
                .onFailure {
                    orderEvents.value = EventModel<Any>("order_cancel_failed")
                    loadState.value = LoadState.Error
                }
        }
    }

    /**
     * Non-PAX methods go straight to the server refund. PAX refunds first connect to the terminal,
     * then void an unsettled transaction or return money on a settled one. On success the terminal
     * response goes on to orderRefundRequest, while any failure goes to orderRefundFail.
     */
    fun orderRefund(activity: Activity) {
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            if (!refundPaymentMethod.isPaxPay) {
                orderRefundRequest()
                return@launch
            }
            paxManager.initConnection(AppConfig.paxHost(), AppConfig.paxPort())
            val paymentInfo = orderDetail.value?.third_party_payment_info_list?.firstOrNull()
            if (orderDetail.value.getPayment()?.is_settled != true) {
                // Not settled yet: void the pax transaction
                paxManager.transactionVoid(activity, globalUid = paymentInfo?.payment_id ?: "")
                    .onSuccess { orderRefundRequest(it) }
                    .onFailure { orderRefundFail(it) }
            } else {
                // Example: receivable_total 5000 and tips_total 500 give "5500" when tips are
                // refunded, and "5000" otherwise; missing fare or tips values count as 0.
                val amount = if (refundAllowed == true) {
                    val receivableTotal = orderDetail.value?.fare?.receivable_total ?: 0L
                    (orderDetail.value?.tips?.tips_total ?: 0L) + receivableTotal
                } else {
                    orderDetail.value?.fare?.receivable_total ?: 0L
                }
                paxManager.transactionReturn(activity, amount.toString())
                    .onSuccess { orderRefundRequest(it) }
                    .onFailure { orderRefundFail(it) }
            }
        }
    }

    /**
     * Shared failure handler for terminal and server refund errors; it clears loading before
     * raising an event.
     */
    fun orderRefundFail(e: Throwable) {
        loadState.value = LoadState.Completed
        // A shift-not-open error asks the screen to start a shift through shiftEvent, while any
        // other error is reported as a generic refund failure.
        if (e is ShiftIsNotOpenException) {
            viewModelScope.launch {
                shiftEvent.value = EventModel<Any>("order_start_shift")
            }
        } else {
            orderEvents.value = EventModel<Any>("order_refund_failed")
        }
    }

    companion object {
        /**
         * AppCache key for the remembered return-to-inventory choice used by initPage and
         * setupSelectRefundInventory.
         */
        private const val PREF_KEY_SELECT_REFUND_INVENTORY = "preference_key_select_refund_inventory"
    }
}
