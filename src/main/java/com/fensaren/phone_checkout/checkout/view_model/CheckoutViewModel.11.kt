package com.fensaren.phone_checkout.checkout.view_model

import android.app.Activity
import android.content.Context
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.viewModelScope
import com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult
import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.getPaymentInfo
import com.fensaren.data.order.model.detail.isSeatOrder
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.data.order.model.ext.isFeeV2
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.model.PhonePayChannelListModel
import com.fensaren.data.shop.model.RoundingSettingModel
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.phone_checkout.checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.phone_checkout.checkout.model.SplitOrderType
import com.fensaren.phone_common.checkout.model.getPaymentChannel
import com.fensaren.phone_common.model.EventConstants
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import app.order.state.OrderEventBus
import util.orFalse
import checkout.split2.BaseFeeCalculator
import fee.FeeV1Calculator
import fee.FeeV2Calculator
import helper.CheckoutHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import session.AppSession
import split.toSplitAdditionalCosts
import split.toSplitDishes
import support.CheckoutSupport

class CheckoutViewModel(
    private val checkoutRepository: CheckoutRepository,
    private val orderRepository: OrderRepository,
) : PrinterBaseViewModel(),
    DefaultLifecycleObserver {
    private val eventFlow2 =
        MutableStateFlow<EventModel<Any>>(EventModel(EventConstants.EVENT_DEFAULT))
    var deviceIdentifier: String = ""
    var lastOrderId: String = ""
    val payChannels = mutableStateListOf<PhonePayChannelListModel>()

    var payDevices: SnapshotStateList<PayDeviceListItemModel> = mutableStateListOf()
        private set
    private val hasUnpaid = mutableStateOf(false)
    private val aaSplitVisible = mutableStateOf(false)
    private val seatCount = mutableStateOf(0)
    private val selectedSeat = mutableStateOf(0)

    private val splitOrderType = mutableStateOf(SplitOrderType.seat)

    private var shop: ShopsItemModel? = null
    private val checkoutCount = mutableStateOf(0)

    var isAutoPrint by mutableStateOf(false)

    private var currentSeatNumber = "1"

    var isBillSettled by mutableStateOf(true)

    private var hasPendingSplit = false

    private var splitAdditionalCosts = mutableListOf<CheckoutSplitAdditionalCostModel>()
    private var splitDishes = mutableListOf<CheckoutSplitDishesModel>()
    private var checkoutEnabled by mutableStateOf<Boolean?>(null)
    private var checkoutCompleted by mutableStateOf<Boolean?>(null)
    private var packageFeeEditing by mutableStateOf(false)
    private var couponEditing by mutableStateOf(false)
    private var splitDialogVisible by mutableStateOf(false)
    private var seatPickerVisible by mutableStateOf(false)
    private var mergeDialogVisible by mutableStateOf(false)

    var bottomSheetState: ModalBottomSheetState? = null

    // When set, the package fee is taken from cachedPackageFee instead of the order detail
    private var usePackageFeeCache = false
    private var cachedPackageFee: Long = 0L

    var roundingSetting: RoundingSettingModel? = null
    private var discounted: Boolean = false
    private var isSalePriceInclusiveTax: Boolean = false
    var paymentSuccessTips: PaymentSuccessDialogTipsModel? = null

    var orderDetail: PhoneParentOrderDetailModel? = null
        private set
    var preCheckoutModel: PreCheckoutModel? = null
    private var feeCalculator: BaseFeeCalculator? = null
    private var feeV2Enabled = false
    private var closeAfterPay = false
    private var ghlWanPayJob: Job? = null
    private var currentSplitPaymentInfo: CheckoutSplitPaymentInfoModel? = null
    private var splitSeatCount = 0
    var payScope: CoroutineScope? = null
    var checkoutSupport: CheckoutSupport? = null

    private val loadState = mutableStateOf(LoadState.Error)
    private val checkoutResultVisible = mutableStateOf(false)
    private val tableNum = mutableStateOf("")
    private val originalAmount = mutableStateOf(0L)
    private val payableAmount = mutableStateOf(0L)
    val actualPayAmount: MutableState<Long> = mutableStateOf(0L)
    private val receivedAmount = mutableStateOf(0L)
    private var splitPaidAmount: MutableState<Long> = mutableStateOf(0L)
    private val messageFlow = MutableSharedFlow<String>()
    val amountInput: MutableState<String> = mutableStateOf("")
    private val showLoading = mutableStateOf(false)
    private val additionalCharges = mutableListOf<AdditionalChargeModel>()

    val checkoutHelper: CheckoutHelper by lazy { CheckoutHelper() }

    fun ghlWanPayCheckout(deviceId: String, context: Context) {
        ghlWanPayJob?.cancel()
        // Cancels any earlier wallet-pay request so only one is in flight and a stale result
        // cannot overwrite a newer one. splitPaymentInfos must not be empty here, because first()
        // throws on an empty list.
        ghlWanPayJob = viewModelScope.launch {
            deviceIdentifier = deviceId
            submitting.value = false
            roundingApplied.value = true
            val payChannel = findPayChannel(
                splitPaymentInfos.first().value.enum,
                splitPaymentInfos.first().value.method_enum
            )
            checkoutRepository.offlinePay(
                deviceId = deviceId,
                clientId = AppSession.getClientId(),
                preCheckoutModel = preCheckoutModel ?: PreCheckoutModel(),
                payEnum = payChannel?.enum ?: "",
                methodEnum = payChannel?.method_enum ?: "",
                shopId = shop?.shop_id ?: "",
                isWanPay = true
            ).onSuccess { result ->
                if (result.is_order_closed.orFalse()) {
                    applyCheckoutResult(result)
                    payStatusMessage.value = ""
                } else if (result.is_sync) {
                    applyCheckoutResult(result)
                    payStatusMessage.value = ""
                } else {
                    handlePaymentRecord(result.payment_record_id ?: "")
                }
            }.onFailure {
                resetPayState()
                handleResponseError(it)
            }
        }
    }

    fun deviceCheckout(
        activity: Activity,
        deviceId: String,
        isRetry: Boolean,
        printReceipt: Boolean,
        openCashBox: Boolean
    ) {
        viewModelScope.launch {
            // A retry clears the leftover refresh state before the device payment starts again.
            if (isRetry) {
                clearRefreshState()
            }
            checkoutHelper.startDevicePay(deviceId, printReceipt, openCashBox, activity)
        }
    }

    fun splitNextDiner() {
        if (canSplitMoreDiners()) {
            hasPendingSplit = true
            clearCheckoutState()
            // Each further diner starts from cleared checkout state with the count raised by one,
            // and the seat count is restored to the full total.
            checkoutCount.value = checkoutCount.value + 1
            splitSeatCount = totalSeatCount
            updateCheckoutCountUi(checkoutCount.value)
            updateDiscountAmountText()
            updateAutoPrintFlag()
        }
    }

    private suspend fun getOrderDetail(orderId: String) {
        orderRepository.getOrderDetail(orderId, shop?.shop_id ?: "").onSuccess { model ->
            feeV2Enabled = model.isFeeV2()
            feeCalculator = if (feeV2Enabled) FeeV2Calculator() else FeeV1Calculator()
            orderDetail = model
            discounted = if (feeV2Enabled) {
                model.getPayment()?.unpaid_taxes?.firstOrNull()?.is_discounted.orFalse()
            } else {
                model.getPayment()?.unpaid_dishes_taxes?.firstOrNull()?.is_discounted.orFalse()
            }
            isSalePriceInclusiveTax = model.fare?.is_sale_price_inclusive_tax.orFalse()
            // Any status other than "UNPAID" ends checkout here, before the amounts and split
            // state below are reset, so those keep their earlier values.
            if (model.status != "UNPAID") {
                eventFlow2.value = EventModel("checkout_finish")
                return
            }
            payableAmount.value = model.payment?.getPaymentInfo()?.payable_amount ?: 0L
            splitPaidAmount.value = 0L
            receivedAmount.value = 0L
            resetSplitState()
            clearCheckoutState()
            tableNum.value = model.table?.table_num ?: ""
            splitAdditionalCosts.clear()
            splitAdditionalCosts.addAll(model.toSplitAdditionalCosts())
            splitDishes.clear()
            splitDishes.addAll(model.toSplitDishes())
            currentSplitPaymentInfo = null
            // This must run after orderDetail is assigned. getPackageFee reads the new order only
            // while usePackageFeeCache is false; otherwise the cached value stays as it was.
            cachedPackageFee = getPackageFee()
            updateDiscountAmountText()
            updatePaymentState()
            updateAutoPrintFlag()
            clearRefreshState()
            // Seat orders get their detail applied after the shared reset, so it is not cleared by
            // the steps above.
            if (model.isSeatOrder()) {
                applyOrderDetail(model)
            }
        }
    }

    fun calcDiscountAmount(discountType: String, discountValue: String): CalcDiscountAmountResult {
        return getFeeCalculatorForSeat().calcDiscountAmount(discountType, discountValue, isSalePriceInclusiveTax)
    }

    private suspend fun handleCheckoutFail() {
        OrderEventBus.emitCheckoutFail()
        loadState.value = LoadState.Error
    }

    fun getTotalAmount(): Long {
        return getFeeCalculatorForSeat().getTotalAmount()
    }

    fun onPaySuccess(autoClose: Boolean, hasChange: Boolean, changeAmount: Long) {
        // Any change given, whether flagged or as a positive amount, drops the order discount.
        if (hasChange || changeAmount > 0L) {
            resetOrderDiscount()
        }
        closeAfterPay = autoClose
        // The result dialog appears when something is still unpaid, the AA split is shown, or
        // change is due. Only a fully settled payment with no change opens the cash box directly.
        if (hasUnpaid.value || aaSplitVisible.value || changeAmount > 0L) {
            checkoutResultVisible.value = true
        } else {
            openCashBox()
        }
    }

    fun getPackageFee(): Long {
        return if (usePackageFeeCache) {
            cachedPackageFee
        } else {
            // With no order detail loaded, the fee falls back to 0.
            orderDetail.getPayment()?.unpaid_package_fee ?: 0L
        }
    }

    // Both arguments blank means no channel is selected
    private fun findPayChannel(paymentChannel: String?, methodEnum: String?): PhonePayChannelListModel? {
        // If only one argument is blank, lookup still runs, and a channel matches only when both
        // its channel and its method_enum are equal to the arguments.
        if (paymentChannel.isNullOrBlank() && methodEnum.isNullOrBlank()) {
            return null
        }
        return payChannels.firstOrNull {
            it.getPaymentChannel() == paymentChannel && it.method_enum == methodEnum
        }
    }

    /**
     * Seat splits on seat orders use the calculator's payable amount as is. Every other case
     * subtracts what earlier splits paid. For example, a payable amount of 10000 with 3000 already
     * split-paid leaves 7000.
     */
    fun getRemainingAmount(feeCalculator: BaseFeeCalculator): Long {
        return if (orderDetail.isSeatOrder()) {
            if (splitOrderType.value == SplitOrderType.seat) {
                feeCalculator.getPayableAmount()
            } else {
                feeCalculator.getPayableAmount() - splitPaidAmount.value
            }
        } else {
            feeCalculator.getPayableAmount() - splitPaidAmount.value
        }
    }
}
