package com.fensaren.phone_checkout.checkout.view_model

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.viewModelScope
import checkout.split2.BaseFeeCalculator
import com.fensaren.data.cash_box.repository.CashBoxRepository
import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.PhonePayChannelListModel
import com.fensaren.data.shop.model.RoundingSettingModel
import com.fensaren.data.shop.model.ShopPaymentSettingModel
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.data.shop.model.SpecialDiscountSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_checkout.checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.phone_checkout.checkout.model.SeatOrderModel
import com.fensaren.phone_checkout.checkout.model.SplitOrderPayableListItemModel
import com.fensaren.phone_checkout.checkout.model.SplitOrderType
import com.fensaren.phone_common.checkout.model.isGhlPay
import com.fensaren.phone_common.checkout.model.isPaxStorePay
import com.fensaren.phone_common.checkout.model.isRMPay
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import app.order.state.OrderEventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import launcher.PaymentLauncher
import navigation.Navigator

/**
 * Checkout screen state for one order. It also observes the lifecycle of its host and builds on
 * the printer base view model.
 */
class CheckoutViewModel(
    private val printerRepository: PrinterRepository,
    private val cloudPrinterRepository: CloudPrinterRepository,
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository,
    private val checkoutRepository: CheckoutRepository,
    private val onlinePayRepository: OnlinePayRepository,
    private val cashBoxRepository: CashBoxRepository
) : PrinterBaseViewModel(printerRepository, cloudPrinterRepository, userRepository, shopRepository, orderRepository, null, onlinePayRepository),
    DefaultLifecycleObserver {
    /**
     * StateFlow keeps the last event, so a collector that subscribes late still receives it.
     */
    val eventFlow = MutableStateFlow<EventModel<*>?>(null)
    val eventFlow2 = MutableStateFlow<EventModel<*>?>(null)
    val loadState = mutableStateOf(LoadState.NoLoading)
    val loadState2 = mutableStateOf(LoadState.NoLoading)
    val isRefreshing = mutableStateOf(false)
    var discountApplied = false
    val errorMessage = mutableStateOf("")
    val isPayDialogShown = mutableStateOf(false)
    var paymentSuccessTips: PaymentSuccessDialogTipsModel? = null
        private set
    var parentOrderDetail: PhoneParentOrderDetailModel? = null
    private var shop: ShopsItemModel? = null
    val errorMessage2 = mutableStateOf("")
    val payChannels = mutableStateListOf<PhonePayChannelListModel>()
    var selectedPayChannel = mutableStateOf<PhonePayChannelListModel?>(null)
    val totalAmount = mutableStateOf(0L)
    val discountAmount = mutableStateOf(0L)
    val payableAmount = mutableStateOf(0L)
    val paidAmount = mutableStateOf(0L)
    val totalAmount2 = mutableStateOf(0L)
    val aaDiscountPrice = mutableStateOf(0L)
    /**
     * Created with no replay, so a message emitted while nothing collects is not delivered to
     * later collectors.
     */
    val messageFlow = MutableSharedFlow<String>()
    val discountReason = mutableStateOf("")
    val discountOtherReason = mutableStateOf("")
    val amountInput = mutableStateOf("")
    /**
     * Each entry is its own MutableState, so one split payment can be replaced without rebuilding
     * the list. An empty list means no split payment is recorded yet.
     */
    val splitPaymentInfos = mutableStateListOf<MutableState<CheckoutSplitPaymentInfoModel>>()
    val discountEditing = mutableStateOf(false)
    var splitPaymentInfo: CheckoutSplitPaymentInfoModel? = null
    val couponCode = mutableStateOf("")
    val appliedCouponCodes = mutableStateListOf<String>()
    val isDiscountEnabled = mutableStateOf(false)
    var splitAdditionalCosts = mutableListOf<CheckoutSplitAdditionalCostModel>()
    private var splitDishes = mutableListOf<CheckoutSplitDishesModel>()
    var checkoutEnabled by mutableStateOf(false)
    var currentPrinterId by mutableStateOf<String?>(null)
    var cashRounding by mutableStateOf(false)
    val additionalCharges = mutableListOf<AdditionalChargeModel>()
    var packageFeeState by mutableStateOf(0L)
    var roundingSetting: RoundingSettingModel? = null
    var specialDiscountSettings: List<SpecialDiscountSettingModel>? = null
    var baseAmount = mutableStateOf(0L)
    var roundDownPrice = mutableStateOf(0L)
    var isBillSettled by mutableStateOf(false)
    private var isProcessing = false
    var autoPrintFlag by mutableStateOf(false)
    val discountDialogVisible = mutableStateOf(false)
    var preCheckout: PreCheckoutModel? = null
    private var shopPaymentSetting: ShopPaymentSettingModel? = null
    var roundingValue = 0.0
    var aaSplitEnabled = false
    var discounted = false
    var isCheckoutReset = false
    var feeCalculator: BaseFeeCalculator? = null
    var cachedPackageFee = 0L
    var feeDifferenceText = mutableStateOf("")
    /**
     * Computed once, on first use, trying SERIAL first and then ID.
     */
    private val deviceIdentifier by lazy {
        android.os.Build.SERIAL ?: android.os.Build.ID ?: ""
    }
    val hasUnpaid = mutableStateOf(false)
    var aaSplitSelected = mutableStateOf(false)
    var printedTicketIds = mutableStateListOf<String>()
    private var checkoutJob: Job? = null
    private var loadJob: Job? = null
    var currentPayText = ""
    var discountInput = ""
    val isPrintRequired = mutableStateOf(false)
    val isCheckedState = mutableStateOf(false)
    var paymentReference = ""
    var creditCardFeeEnabled = false
    var hasPendingSplit = false
    val canPay = mutableStateOf(false)
    val discountApplying = mutableStateOf(false)
    var payDevices = mutableStateListOf<PayDeviceListItemModel>()
    val isVipMember = mutableStateOf(false)
    val dishTaxEnabled = mutableStateOf(false)
    var splitPaying = false
    val expandedState = mutableStateOf(false)
    val isCheckedState1 = mutableStateOf(false)
    /**
     * splitCount starts at 1 and currentSplitIndex at 0, so the index is zero-based within the
     * count.
     */
    val splitCount = mutableStateOf(1)
    val currentSplitIndex = mutableStateOf(0)
    val splitOrderType = mutableStateOf(SplitOrderType.none)
    var seatOrderLoaded = false
    private var retryCount = 0
    val payableItems = mutableStateListOf<SplitOrderPayableListItemModel>()
    val selectedPayableIndex = mutableStateOf(0)
    val seatOrders = mutableStateListOf<SeatOrderModel>()
    private val seatCount = mutableStateOf(1)
    var seatSplitEnabled by mutableStateOf(false)
    var seatOrderId = ""
    var seatDialogVisible by mutableStateOf(false)
    var splitDialogVisible by mutableStateOf(false)
    var bottomSheetState: ModalBottomSheetState? = null
    var coroutineScope: CoroutineScope? = null
    private var hasPrinted = false
    private var paymentLauncher: PaymentLauncher? = null

    /**
     * Confirms the success dialog. Without tax included, the screen stays open and the checkout is
     * reset and reloaded. With tax included, the screen closes.
     */
    fun checkoutSuccessConfirmDialogOnConfirm() {
        // Runs in viewModelScope, so the work is cancelled if the view model is cleared first.
        viewModelScope.launch {
            if (!isTaxIncluded()) {
                // 重置分款相关状态
                resetCheckoutState()

                // 重新加载订单详情
                val currentOrder = getOrderDetail()
                // The order is fetched after the reset, and its id is used for the reload.
                loadOrderDetail(currentOrder?.id ?: "")
            } else {
                // 通知结账成功，再发送订单事件并返回
                eventFlow.value = EventModel("checkout_success")
                // The checkout_success event is set before the bus emits and the screen is left,
                // so observers of eventFlow see it first.
                OrderEventBus.emitSecondary()
                Navigator.navigateBack()
            }
        }
    }

    /**
     * Decides whether a channel may take the next split payment. Any channel may take the first
     * one. For later ones, GHL, Pax Store and RM channels are refused.
     */
    fun isPayChannelSupported(targetSelectChannel: PhonePayChannelListModel): Boolean {

        if (splitPaymentInfos.isEmpty()) {
            // 第一个分款，所有支付方式都支持
            return true
        }

        // 不支持GHL、Pax和RM支付方式
        if (targetSelectChannel.isGhlPay() ||
            targetSelectChannel.isPaxStorePay() ||
            targetSelectChannel.isRMPay()) {
            return false
        }
        return true
    }

    /**
     * The credit card fee flag simply follows the offline flag passed in here.
     */
    fun setOfflineMode(isOffline: Boolean) {
        creditCardFeeEnabled = isOffline
    }

    /**
     * Clears discount and charge state before a reload.
     */
    private fun resetCheckoutState() {
        // 重置所有相关状态
        resetOrderDiscount()
        // AA splits keep their additional charges. Every other split type has them cleared.
        if (splitOrderType.value != SplitOrderType.AA) {
            clearAdditionalCharges()
        }
        applyRoundDown()
        // The base amount is zeroed only after the round-down has run.
        baseAmount.value = 0L
        isCheckoutReset = false
    }

    /**
     * Returns the MutableState itself, not a copy, so writing to it changes isCheckedState on this
     * view model.
     */
    fun getTakeOutOrder(): MutableState<Boolean> {
         return isCheckedState
    }

}
