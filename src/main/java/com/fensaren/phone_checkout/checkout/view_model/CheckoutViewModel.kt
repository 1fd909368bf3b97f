/*
 * Runs the phone checkout screen for one parent order: initData loads the user, shop, payment
 * settings and order, and Compose states hold totals, discounts, rounding, temporary charges and
 * the payments recorded for the current split. Amounts are Long values in the currency's minor
 * unit. Every price comes from a BaseFeeCalculator obtained through getFeeCalculatorForSeat,
 * either the selected seat order's calculator or the shared one refilled from current dishes and
 * charges. Mutators recompute totalAmount, rounding and the balance, then rebuild the payable rows
 * for the split type. Payments go to the server directly or after a pre-checkout and a terminal,
 * wallet or device step.
 */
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
import navigation.NavigationRouter
import android.app.Activity
import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult
import com.fensaren.data.checkout.fee.model.getDiscountName
import com.fensaren.data.order.model.detail.isSeatOrder
import com.fensaren.data.order.model.detail.isSeatSplitCheckoutByAA
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.data.user.model.User
import com.fensaren.phone_checkout.checkout.model.getTemporaryChargeFee
import com.fensaren.phone_common.checkout.model.isDeepLinkingPay
import com.fensaren.phone_checkout.R
import app.checkout.calc.PriceRounder
import app.format.MoneyFormatter
import input.AmountInputFormatter
import app.pay.dejavoo.DeJaVooPaymentLauncher
import ext.invoke
import com.fensaren.data.checkout.fee.model.CalcTaxModel
import com.fensaren.data.crm.model.CouponInfoModel
import com.fensaren.data.crm.model.UserCouponListModel
import com.fensaren.data.order.model.detail_v2.TaxModel
import checkout.split2.CheckoutSplitCalculator
import checkout.split2.SplitBillFeeCalculator
import app.device.local.PaxSiPayManager
import android.content.Context
import com.fensaren.data.checkout.model.CheckoutOfflinePayResultModel
import com.fensaren.data.checkout.model.QueryOfflinePayResultModel
import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel
import com.fensaren.phone_checkout.split_order.model.SplitOrderResultModel
import app.cache2.AppConfig
import app.format.TimezoneDateManager
import app.checkout.calc.PaymentChannelUtils
import printer2.PrinterHelper
import util.BoolUtils
import com.blankj.utilcode.util.StringUtils.getString
import com.fensaren.data.checkout.model.AdditionalCostsListModel
import com.fensaren.data.checkout.model.CheckoutSplitFareModel
import com.fensaren.data.checkout.model.OfflinePayResultStatusEnum
import com.fensaren.data.checkout.model.TaxParamsModel
import com.fensaren.phone_checkout.checkout.model.getPackageFeeBySelectedStatus
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.withTimeoutOrNull
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.checkout.model.DishesItemListModel
import com.fensaren.data.checkout.model.FareModel
import java.math.RoundingMode
import wallet.WalletPaymentLauncher
import com.fensaren.project_common.cache.AppCache
import app.checkout.calc.PaymentChannelUtils.buildDisplayName
import com.fensaren.data.checkout.fee.model.getName
import checkout.fee.appendCalcRate
import com.fensaren.data.checkout.model.totalAmount
import com.fensaren.phone_checkout.temporary_price.model.AdditionalCharges
import checkout.fee.noTaxServiceFeeLabel
import app.checkout.nav.CheckoutNavigator
import util.isTrue
import com.fensaren.data.checkout.fee.model.getDiscount
import com.fensaren.data.order.model.detail.isSeatSplitCheckoutBySeat
import checkout.split.toSplitDish
import com.fensaren.data.order.model.detail.paymentInfo
import com.fensaren.data.order.model.ext.isFeeV2
import com.fensaren.phone_common.checkout.model.getPaymentChannel
import util.orFalse
import com.fensaren.data.user.model.permissionTips
import checkout.split.toSplitAdditionalCosts
import checkout.split.toSplitDishes
import androidx.compose.runtime.mutableIntStateOf
import androidx.lifecycle.LifecycleOwner
import com.fensaren.data.checkout.exception.CheckoutSplitResponseDishesErrorException
import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.data.order.exception.FeeDifferenceException
import com.fensaren.data.order.exception.NotSupportPaymentMethodException
import com.fensaren.data.order.exception.OrderStatusAbnormalException
import com.fensaren.data.order.exception.PaymentFailedException
import com.fensaren.data.order.exception.ShiftIsNotOpenException
import com.fensaren.data.pay.pax_si.exception.PaxAuthorizationException
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.data.pay.pax_si.exception.PaxInitException
import com.fensaren.data.pay.pax_si.exception.PaxNoTerminalException
import com.fensaren.project_common.net.CommonApiException
import discount.SpecialDiscountHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import app.checkout.calc.mergeSameDishes
import app.checkout.calc.sumDiscountAmount
import app.printer.autoprint.AutoPrinterHelper
import checkout.fee.CalcFeeUtils
import keypad.KeypadInput
import com.fensaren.data.pay.dejavoo.model.DeJaVooResultModel
import java.math.BigDecimal
import kotlin.math.abs
import com.fensaren.data.shop.model.TaxSettingModel
import com.fensaren.data.checkout.model.DiscountInfoModel
import app.checkout.calc.applyDiscountDetailsToDishes

/**
 * Extends PrinterBaseViewModel, which receives the same repositories with null in one slot, and
 * observes a lifecycle: onCreate is the only place deJaVooHandle is created, so the DeJaVoo flows
 * need this object registered as an observer first. getOrderDetail sets feeCalculator and
 * parentOrderDetail, which many methods dereference with !!, so initData or getOrderDetail has to
 * succeed before any pricing call.
 */
@StabilityInferred(parameters = 0)
class CheckoutViewModel(
    private val printerRepository: PrinterRepository,
    private val cloudPrinterRepository: CloudPrinterRepository,
    private val userRepository: UserRepository,
    internal val shopRepository: ShopRepository,
    internal val orderRepository: OrderRepository,
    internal val checkoutRepository: CheckoutRepository,
    private val onlinePayRepository: OnlinePayRepository,
    private val cashBoxRepository: CashBoxRepository
) : PrinterBaseViewModel(printerRepository, cloudPrinterRepository, userRepository, shopRepository, orderRepository, null, onlinePayRepository),
    DefaultLifecycleObserver {
    /**
     * One-shot UI events carried as EventModel strings: "checkout_success" after a payment closes
     * the order and "checkout_start_shift" when the server reports that the shift is not open.
     * getEventFlow2 returns this same flow.
     */
    val eventFlow = MutableStateFlow<EventModel<*>?>(null)
    /**
     * Receives "checkout_finish" when a loaded order is no longer UNPAID; exposed read-only
     * through getCheckoutFinishEventFlow.
     */
    private val checkoutFinishEventFlow = MutableStateFlow<EventModel<*>?>(null)
    /**
     * splitOrderCheckout sets Loading, then Completed on success; handleCheckoutFail sets Error.
     * getLoadState hands out this state.
     */
    private val loadState = mutableStateOf(LoadState.NoLoading)
    /**
     * initData sets Loading and ends with Completed only when parentOrderDetail is set afterwards,
     * Error otherwise.
     */
    val pageLoadState = mutableStateOf(LoadState.NoLoading)
    val isRefreshing = mutableStateOf(false)
    /**
     * Reads isSalePriceInclusiveTax, which getOrderDetail takes from
     * fare.is_sale_price_inclusive_tax; seat orders, dish discount sums and the special discount
     * page receive it as their inclusive-tax flag.
     */
    val discountApplied get() = isSalePriceInclusiveTax
    /**
     * Shown error text. getPayStatusMessage returns this same state, so payment progress text
     * written through it shares the slot with error messages.
     */
    val errorMessage = mutableStateOf("")
    /**
     * Visibility of the payment success dialog; showPaymentSuccess sets it and
     * getCheckoutCompleted hands the state out.
     */
    val isPayDialogShown = mutableStateOf(false)
    /**
     * Content of the success dialog, written by showPaymentSuccess and the Pax Store flow; the Pax
     * tip adjustment later reads transactionNumber from it.
     */
    var paymentSuccessTips: PaymentSuccessDialogTipsModel? = null
        private set
    /**
     * Replaced by each successful getOrderDetail; the fee calculators are configured from it with
     * !!, so it must be loaded before pricing.
     */
    var parentOrderDetail: PhoneParentOrderDetailModel? = null
    internal var shop: ShopsItemModel? = null
    val tableNumber = mutableStateOf("")
    internal val payChannels = mutableStateListOf<PhonePayChannelListModel>()
    /**
     * The channel whose sub_charge rate updateCreditCardFee turns into a credit card fee.
     */
    var selectedPayChannel = mutableStateOf<PhonePayChannelListModel?>(null)
    /**
     * Payable of the current calculator, refreshed by clearCheckoutState; outside AA and seat
     * splits it is the base that getSplitAmount rounds.
     */
    val totalAmount = mutableStateOf(0L)
    val discountAmount = mutableStateOf(0L)
    /**
     * What is still due for the current split after the recorded payments; updateBalance keeps it
     * at zero or above, and getOrderDetail seeds it with the order's payable_amount.
     */
    val payableAmount = mutableStateOf(0L)
    /**
     * Sum of all recorded split payment amounts, rebuilt after each add or undo.
     */
    val paidAmount = mutableStateOf(0L)
    /**
     * Amount paid beyond the current split; getSplitAmountState returns this state and
     * splitOrderCheckout sends it in the fare.
     */
    val changeDue = mutableStateOf(0L)
    /**
     * Order-level discount amount for the AA and no-split paths; seat splits keep their discount
     * on the seat order instead.
     */
    val aaDiscountPrice = mutableStateOf(0L)
    /**
     * An empty string tells the discount sheet to recalculate its percent discount; null clears it
     * (resetOrderDiscount).
     */
    val messageFlow = MutableSharedFlow<String?>()
    val discountReason = mutableStateOf("")
    val discountOtherReason = mutableStateOf("")
    /**
     * Keypad text for the next split payment; addSplitPayment parses it with
     * MoneyFormatter.parseAmount.
     */
    val amountInput = mutableStateOf("")
    /**
     * One entry per distinct enum and method_enum pair: addSplitPayment adds to an existing pair's
     * amount instead of appending a second entry. Each entry is its own MutableState, so a changed
     * amount updates that row alone.
     */
    private val splitPaymentInfos = mutableStateListOf<MutableState<CheckoutSplitPaymentInfoModel>>()
    val discountEditing = mutableStateOf(false)
    /**
     * The amount and channel of the latest addSplitPayment; recalculateSplitState subtracts
     * exactly this from the matching entry and then clears it, so only one step can be undone.
     */
    var splitPaymentInfo: CheckoutSplitPaymentInfoModel? = null
    val couponCode = mutableStateOf("")
    /**
     * Cleared on every handleResponseError; on CheckoutSplitResponseDishesErrorException it is
     * filled with the spu_name of each reported dish.
     */
    val appliedCouponCodes = mutableStateListOf<String>()
    /**
     * Returned by getSubmitting; set false when a channel payment or a device checkout starts.
     */
    val isDiscountEnabled = mutableStateOf(false)
    /**
     * Additional costs of the dishes being checked out; every calculator receives this list
     * through setAdditionalCosts.
     */
    var splitAdditionalCosts = mutableListOf<CheckoutSplitAdditionalCostModel>()
    /**
     * Dishes of the current checkout, filled by getOrderDetail, applySplitOrder or setSplitDishes;
     * the shared calculator and every non-seat submission read it.
     */
    private var splitDishes = mutableListOf<CheckoutSplitDishesModel>()
    val discountPermissionDenied = mutableStateOf(false)
    val currentUser: MutableState<User?> = mutableStateOf(null)
    val payPending = mutableStateOf(false)
    /**
     * Temporary charges outside seat splits; seat orders keep their own temporaryChargeList.
     * temporaryChargeTotal holds the sum of these for the calculator.
     */
    private val additionalCharges = mutableListOf<AdditionalChargeModel>()
    val temporaryChargeTotal = mutableStateOf<Long>(0)
    /**
     * Rounding rule, unit and mode; while null, applyRounding does nothing.
     */
    var roundingSetting: RoundingSettingModel? = null
    var specialDiscountSettings: List<SpecialDiscountSettingModel>? = null
        private set
    /**
     * The sumDiscountAmount result of the last setSplitDishes list; zero or less makes that call
     * merge equal dishes. getOrderIdState returns this state.
     */
    var baseAmount = mutableStateOf(0L)
    /**
     * Order-level rounding, stored as 0 minus the PriceRounder.roundPrice result; fares negate it
     * again before sending.
     */
    var roundDownPrice = mutableStateOf(0L)
    /**
     * Whether the order-level rounding counts; written through setSplitVisible and read by
     * isBillSettled, getSplitAmount, handleRoundDown and recalculateSplitState.
     */
    private val isBillSettled = mutableStateOf(false)
    /**
     * Set by goToPreviousSplit so that a later switch to AA takes its share count from retryCount
     * instead of seatCount; switching to seat or no split clears it.
     */
    private var isProcessing = false
    var autoPrintFlag by mutableStateOf(false)
    val discountDialogVisible = mutableStateOf(false)
    var preCheckout: PreCheckoutModel? = null
    internal var shopPaymentSetting: ShopPaymentSettingModel? = null
    var roundingValue = 0.0
    var aaSplitEnabled = false
    /**
     * The is_discounted flag of the first unpaid tax entry, passed to every calculator built here.
     */
    var discounted = false
    /**
     * Set by applySplitOrder and cleared by resetCheckoutState; the shared calculator receives it
     * through setCheckoutReset.
     */
    var isCheckoutReset = false
    /**
     * Created by getOrderDetail as SplitBillFeeCalculator for fee V2 orders and
     * CheckoutSplitCalculator otherwise; getFeeCalculatorForSeat dereferences it with !!.
     */
    var feeCalculator: BaseFeeCalculator? = null
    /**
     * Package fee remembered from the loaded order or the split-order result; paid seat orders
     * built from pay records receive it.
     */
    var cachedPackageFee = 0L
    /**
     * Backend receive amount of a FeeDifferenceException, formatted for display.
     */
    var feeDifferenceText = mutableStateOf("")
    var deviceIdentifier: String = ""
    /**
     * Becomes true when the shop's checkout receipt auto print is turned off; while set,
     * onPaySuccess shows the result dialog instead of finishing straight away.
     */
    val checkoutAutoPrintClosed = mutableStateOf(false)
    var aaSplitSelected = mutableStateOf(false)
    var printedTicketIds = mutableStateListOf<String>()
    /**
     * Both jobs are cancelled by offlinePayChangeDevice before it sends its request.
     */
    private var checkoutJob: Job? = null
    private var loadJob: Job? = null
    var currentPayText = ""
    var discountInput = ""
    val paxStoreTerminalMissing = mutableStateOf(false)
    val isCheckedState = mutableStateOf(false)
    var paymentReference = ""
    /**
     * Written by setOfflineMode and read by isCreditCardFeeEnabled.
     */
    var creditCardFeeEnabled = false
    /**
     * Chooses SplitBillFeeCalculator for seat orders, the paid_taxes source for paid seats and the
     * dish conversion in getPaidDishesBySeat; splitNextDiner sets it and getOrderLocked returns
     * it, which drops additional cost taxes from seat submissions.
     */
    var hasPendingSplit = false
    /**
     * True once addSplitPayment leaves nothing to pay; recalculateSplitState clears it.
     */
    val canPay = mutableStateOf(false)
    val discountApplying = mutableStateOf(false)
    /**
     * Terminals returned by the device-list request of phoneStartWanPay.
     */
    var payDevices = mutableStateListOf<PayDeviceListItemModel>()
    val isVipMember = mutableStateOf(false)
    val dishTaxEnabled = mutableStateOf(false)
    var splitPaying = false
    private val expandedState = mutableStateOf(false)
    val isCheckedState1 = mutableStateOf(false)
    /**
     * Number of AA shares, at least 1; sent as aaNum in AA submissions.
     */
    val splitCount = mutableStateOf(1)
    val currentSplitIndex = mutableStateOf(0)
    /**
     * Current split mode; most mutators branch on it, and seat mode routes pricing to the selected
     * seat order.
     */
    val splitOrderType = mutableStateOf(SplitOrderType.none)
    var seatOrderLoaded = false
    /**
     * Total seat count saved by goToPreviousSplit and splitNextDiner, used by changeSplitOrderType
     * while isProcessing is set.
     */
    private var retryCount = 0
    /**
     * Rows of the split list: unpaid shares or seats first, then paid ones. In AA mode
     * getSplitAmount reads the selected row's amount.
     */
    val payableItems = mutableStateListOf<SplitOrderPayableListItemModel>()
    val selectedPayableIndex = mutableStateOf(0)
    /**
     * Seat split orders: unpaid seats from rebuildSeatOrders sorted by seatNumber, followed by
     * paid seats from buildSeatOrders. getSeatOrder indexes it with selectedItemIndex.
     */
    private val seatOrders = mutableStateListOf<SeatOrderModel>()
    /**
     * Number of diners from the order; AA share counts and canSplitMoreDiners are bounded by it.
     */
    private val seatCount = mutableStateOf(1)
    var seatSplitEnabled by mutableStateOf(false)
    var seatOrderId = ""
    var seatDialogVisible by mutableStateOf(false)
    var splitDialogVisible by mutableStateOf(false)
    var bottomSheetState: ModalBottomSheetState? = null
        private set
    var coroutineScope: CoroutineScope? = null
    /**
     * Set by printSuccessCallback once a prepaid receipt print succeeds.
     */
    private var hasPrinted = false

    /**
     * Confirms the success dialog. While the order is still open, the screen stays and the checkout
     * is reset and reloaded for what is left. Once the payment closed the order, the screen closes.
     */
    fun checkoutSuccessConfirmDialogOnConfirm() {
        checkoutResultVisible.value = false
        viewModelScope.launch {
            // closeAfterPay holds is_order_closed from the last onPaySuccess.
            if (!closeAfterPay) {
                // 重置分款相关状态
                resetCheckoutState()

                // 重新加载订单详情
                val currentOrder = orderDetail
                // getOrderDetail is a suspend call, hence the coroutine; it resets the recorded
                // payments and re-prices what is left of the order.
                getOrderDetail(currentOrder?.id ?: "")
            } else {
                // 通知结账成功，再发送订单事件并返回
                eventFlow.value = EventModel<String>("checkout_success")
                OrderEventBus.emitSecondary()
                NavigationRouter.back()
            }
        }
    }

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

    fun setOfflineMode(isOffline: Boolean) {
        creditCardFeeEnabled = isOffline
    }

    /**
     * Called after a payment that left the order open. AA splits keep their temporary charges so
     * the remaining shares are still priced with them; applyRoundDown(false) removes rounding only
     * when the mode is not auto, so automatic rounding survives the reset.
     */
    private fun resetCheckoutState() {
        // 重置所有相关状态
        resetOrderDiscount()
        if (splitOrderType.value != SplitOrderType.AA) {
            clearAdditionalCharges()
        }
        applyRoundDown(false)
        baseAmount.value = 0L
        isCheckoutReset = false
    }

    /**
     * Returns isCheckedState, which offlinePayChangeDevice holds true while its device-change
     * request runs.
     */
    fun getTakeOutOrder(): MutableState<Boolean> {
         return isCheckedState
    }


    /**
     * Created in onCreate with the lifecycle owner; while it is null, startDeJaVooPay finds no TPN
     * and shows the missing-device toast.
     */
    private var deJaVooHandle: DeJaVooPaymentLauncher? = null

    /**
     * Pay records already made on an AA order, counted by applyOrderDetail; AA share counts
     * subtract it.
     */
    var paidAaCount: MutableState<Int> = mutableStateOf(0)

    /**
     * Order discount rate passed to the shared calculator through setDiscountRate; 0.0 after
     * resetOrderDiscount.
     */
    var discountRate = 0.0

    // =========================================================
    // Split order states (AA / SEAT / NONE)
    // =========================================================
    private val aaSplitVisible = mutableStateOf(true)

    /**
     * DeJaVoo swipe-card mode flag, read through isDeJaVooSwipeCardMode.
     */
    val deJaVooSwipeCardMode = mutableStateOf(false)


    var hasOnlineSplit: MutableState<Boolean> = mutableStateOf(false)


    /** 当前选中 item 的 index */
    var selectedItemIndex: MutableState<Int> = mutableStateOf(0)


    /**
     * Number of AA shares still open; getTotalSeatCount adds paidAaCount to it.
     */
    var checkoutCount: MutableState<Int> = mutableStateOf(1)

    /**
     * handlePaySuccess stores the Pax global uid of the last card payment here.
     */
    var currentSeatNumber: String = ""

    /** 是否为可选状态返回 - true 可选 false 不可选 */
    fun isSplitTypeSelectable(targetSplitOrderType: SplitOrderType): Boolean {
        // For example, after one split_by_aa payment, AA returns true, seat returns false and the
        // no-split type returns true.
        val payRecords = parentOrderDetail.getPayment()?.pay_records
        // 没有支付记录时所有按钮可选
        if (!payRecords.isNullOrEmpty()) {
            // 分单方式为分位
            // checkout_method 为 split_by_seats 时才可选
            if (targetSplitOrderType == SplitOrderType.seat) {
                return parentOrderDetail.getPayment()?.checkout_method == "split_by_seats"
            }
            // 分单方式为AA
            // checkout_method 为 split_by_aa 时才可选
            else if (targetSplitOrderType == SplitOrderType.AA) {
                return parentOrderDetail.getPayment()?.checkout_method == "split_by_aa"
            }
        }
        return true
    }

    fun setTemporaryChargeTotal(amount: Long) {
        // getFeeCalculatorForSeat copies this into the shared calculator on its next call; seat
        // orders use their own charge lists instead.
        temporaryChargeTotal.value = amount
    }

    // Clear paid amount and remove recorded split payments.
    fun resetSplitState() {
        paidAmount.value = 0
        splitPaymentInfos.clear()
    }

    /**
     * Returns the payPending state object itself, so writes through this getter change
     * payPending.
     */
    fun getPayEnabled(): MutableState<Boolean> = payPending


    /**
     * Returns the checkoutAutoPrintClosed state object, so callers read and write
     * checkoutAutoPrintClosed.
     */
    fun getCheckoutAutoPrintClosedState(): MutableState<Boolean> = checkoutAutoPrintClosed

    fun setBottomSheetState(state: ModalBottomSheetState?) {
        bottomSheetState = state
    }

    fun isAaSplitAvailable(): Boolean {
        // True only before a split type is chosen, on an order whose payment
        // isSeatSplitCheckoutByAA reports.
        return splitOrderType.value == SplitOrderType.none && parentOrderDetail.isSeatSplitCheckoutByAA()
    }

    /** 根据最后一笔分单选中的支付渠道发起支付 */
    fun payWithSelectedChannel(activity: Activity, orderId: String, splitCheckout: Boolean) {
        // splitPaymentInfos must not be empty, since last() throws NoSuchElementException
        // otherwise. The last recorded entry picks the flow: method_enum h2h starts the GHL
        // wallet, pax_store the Pax terminal, rm with quick_pay the RM wallet and any other rm the
        // device list, a deep-link channel DeJaVoo, and everything else, including an unmatched
        // channel, splitOrderCheckout.
        isDiscountEnabled.value = false
        payableAmount.value = 0
        val splitPaymentInfo = splitPaymentInfos.last().value
        val channel = findPayChannel(splitPaymentInfo.enum, splitPaymentInfo.method_enum)
        if (channel?.method_enum == "h2h") {
            // 拉起GHL钱包支付
            startGhlEWalletPay("ghl_e_wallet_scan_pay", activity)
        } else {
            if (channel?.enum == "pax_store") {
                startPaxStorePay(activity)
            } else if (channel?.enum == "rm") {
                if (channel.method_enum == "quick_pay") {
                    startGhlEWalletPay("rm_e_wallet_scan_pay", activity)
                } else {
                    // orderId goes in as clientRefNo and method_enum as signature, which
                    // phoneStartWanPay sends with the device-list request.
                    phoneStartWanPay(activity, channel.enum ?: "", orderId, channel.method_enum)
                }
            } else if (channel.isDeepLinkingPay()) {
                startDeJaVooPay()
            } else {
                splitOrderCheckout(splitCheckout)
            }
        }
    }

    fun getCanPay(): Boolean { return canPay.value }

    fun getAaSplitVisible(): MutableState<Boolean> {
        return aaSplitVisible
    }

    fun setPaymentScope(scope: CoroutineScope?) {
        this.coroutineScope = scope
    }

    /**
     * Returns isDiscountEnabled, the state that payment starts set to false.
     */
    fun getSubmitting(): MutableState<Boolean> { return isDiscountEnabled }

    /**
     * Same value as discountApplied, that is isSalePriceInclusiveTax.
     */
    val isPaymentPending : Boolean
        get() = discountApplied

    /**
     * Only stores the value; startPaxStorePay passes the terminal's global uid when tips are asked
     * after a swipe.
     */
    fun handlePaySuccess(seatNumber: String) {
        currentSeatNumber = seatNumber
    }

    /**
     * A seat split puts the discount on the selected seat order and its calculator; every other
     * case writes the order-level fields and the current calculator. Each branch then drops
     * recorded split payments, recomputes totalAmount and automatic rounding, updates the balance,
     * rebuilds the rows for its mode (seat fees, AA shares or the no-split list) and updates the
     * balance again, since the rebuilt values feed getSplitAmount.
     */
    fun applyDiscount(
        selectedAmount: Long,
        reason: String,
        otherReason: String,
        discountRate: Double,
        discountInfo: CalcDiscountAmountResult
    ) {
        if (parentOrderDetail.isSeatOrder()) {
            if (splitOrderType.value == SplitOrderType.seat) {
                val order = getSeatOrder()
                order.discountPrice.value = selectedAmount
                order.discountReason = reason
                order.discountOtherReason = otherReason
                order.currentOrderDiscountRate = discountRate
                order.feeCalculator?.setCalcDiscountResult(discountInfo)
                order.discountPriceName.value = discountInfo.getDiscountName(1.0)
                resetSplitState()
                clearCheckoutState()
                refreshPayable()
                refreshState()
                // Refreshes the seat order's costs, payable and taxes from its calculator, then
                // rebuilds the seat rows.
                updateUnpaidSeatFees(order)
                refreshState()
            } else if (splitOrderType.value == SplitOrderType.AA) {
                aaDiscountPrice.value = selectedAmount
                discountReason.value = reason
                discountOtherReason.value = otherReason
                this.discountRate = discountRate
                getFeeCalculatorForSeat().setCalcDiscountResult(discountInfo)
                resetSplitState()
                clearCheckoutState()
                refreshPayable()
                refreshState()
                // Re-shares the unpaid amount among the AA shares still open.
                selectSplit(checkoutCount.value)
                refreshState()
            } else {
                aaDiscountPrice.value = selectedAmount
                discountReason.value = reason
                discountOtherReason.value = otherReason
                this.discountRate = discountRate
                getFeeCalculatorForSeat().setCalcDiscountResult(discountInfo)
                resetSplitState()
                clearCheckoutState()
                refreshPayable()
                refreshState()
                // The no-split list of a seat order is rebuilt from totalAmount and the paid
                // records.
                refreshSplitPayables()
                refreshState()
            }
        } else {
            aaDiscountPrice.value = selectedAmount
            discountReason.value = reason
            discountOtherReason.value = otherReason
            this.discountRate = discountRate
            getFeeCalculatorForSeat().setCalcDiscountResult(discountInfo)
            resetSplitState()
            clearCheckoutState()
            refreshPayable()
            refreshState()
        }
    }


    /**
     * Returns isRefreshing, which clearRefreshState sets false.
     */
    fun getLoading(): MutableState<Boolean> { return isRefreshing }

    /**
     * Returns hasPendingSplit.
     */
    fun getOrderLocked(): Boolean { return hasPendingSplit }

    fun setCurrentUser(user: User?) {
        currentUser.value = user
    }

    fun isCurrentSplitPaid(): Boolean {
        // Since && binds tighter than ||, three cases count: the selected seat order is paid, the
        // selected AA row is paid, or in seat-by-seat checkout without a split type the previous
        // seat's order is paid. The AA case indexes payableItems with selectedItemIndex, so that
        // index has to be in range.
        return splitOrderType.value == SplitOrderType.seat && getSeatOrder().isPaid()
                || splitOrderType.value == SplitOrderType.AA && payableItems[selectedItemIndex.value].isPaid()
                || (isSplitBySeatCheckout() && getSeatOrder(getPreviousSeatNumber()).isPaid() && getPreviousSeatNumber() != null)
    }

    fun isDeJaVooSwipeCardMode(): Boolean {
        return deJaVooSwipeCardMode.value
    }

    /**
     * Returns the paxStoreTerminalMissing state object.
     */
    fun getPaxStoreUnavailable() = paxStoreTerminalMissing

    /** 计算舍入: 设置为自动时用应付金额, 否则用当前输入金额 */
    fun applyRounding(useCurrentSelection: Boolean) {
        // Nothing happens without a rounding setting, or when the mode is not auto and
        // useCurrentSelection is false. Auto mode rounds the calculator's payable, other modes the
        // current payableAmount; the seat branch stores the result on the selected seat order and
        // refreshes its fees, the others store it order-wide and mark it applied with
        // setSplitVisible(true).
        if (parentOrderDetail.isSeatOrder()) {
            if (splitOrderType.value == SplitOrderType.seat) {
                val rounding = roundingSetting ?: return
                if (rounding.mode == "auto" || useCurrentSelection) {
                    val order = getSeatOrder()
                    val breakdown = order.feeCalculator!!.buildPayableResult()
                    // roundEnable is the seat's own flag; the order-level flag is not touched in
                    // this branch.
                    order.roundEnable.value = true
                    order.roundDownPrice.value = 0 - PriceRounder.roundPrice(rounding.rule, rounding.unit,
                        if (rounding.mode != "auto") payableAmount.value else breakdown.payable)
                    updateUnpaidSeatFees(order)
                }
            } else {
                val rounding = roundingSetting ?: return
                if (rounding.mode == "auto" || useCurrentSelection) {
                    val breakdown = getFeeCalculatorForSeat().buildPayableResult()
                    setSplitVisible(true)
                    roundDownPrice.value = 0 - PriceRounder.roundPrice(rounding.rule, rounding.unit,
                        if (rounding.mode != "auto") payableAmount.value else breakdown.payable)
                }
            }
        } else {
            val rounding = roundingSetting ?: return
            if (rounding.mode == "auto" || useCurrentSelection) {
                val breakdown = getFeeCalculatorForSeat().buildPayableResult()
                setSplitVisible(true)
                roundDownPrice.value = 0 - PriceRounder.roundPrice(rounding.rule, rounding.unit,
                    if (rounding.mode != "auto") payableAmount.value else breakdown.payable)
            }
        }
    }

    /** Re-rounds the payable after it changed; only an automatic rounding setting applies here. */
    fun refreshPayable() {
        applyRounding(false)
    }

    fun refreshState() {
        updateBalance()
    }

    /** Shares the unpaid amount among [count] AA payers again. */
    fun selectSplit(count: Int) {
        updateAASplitPayableList(count, true)
    }

    /** Whether the order-level round-down is applied (the seat orders keep their own roundEnable). */
    fun setSplitVisible(visible: Boolean) {
        isBillSettled.value = visible
    }

    /** 移除自定义费用 */
    fun removeTemporaryCharge(seatOrder: SeatOrderModel?, index: Int) {
        // In a seat split with a seatOrder, the charge at index is dropped when it exists, the
        // list is refilled in place so the seat order and the UI keep the same state list, and the
        // seat's fee and rows are recomputed even when nothing was removed. A null seatOrder in
        // seat mode does nothing; every other mode ignores seatOrder and removes from the
        // order-level list.
        if (parentOrderDetail.isSeatOrder()) {
            if (splitOrderType.value == SplitOrderType.seat) {
                if (seatOrder != null) {
                    val temporaryChargeList = seatOrder.temporaryChargeList.toMutableList()
                    if (temporaryChargeList.size > index) {
                        temporaryChargeList.removeAt(index)
                    }
                    seatOrder.temporaryChargeList.clear()
                    seatOrder.temporaryChargeList.addAll(temporaryChargeList)
                    seatOrder.feeCalculator?.setTemporaryChargeFee(seatOrder.getTemporaryChargeFee())
                    refreshPayable()
                    refreshState()
                    updateUnpaidSeatFees(seatOrder)
                    refreshState()
                }
            } else if (splitOrderType.value == SplitOrderType.AA) {
                removeTemporaryCharge(index)
            } else {
                removeTemporaryCharge(index)
            }
        } else {
            removeTemporaryCharge(index)
        }
    }

    /**
     * Returns discountApplying: ghlWanPayCheckout sets it true when a device payment starts, and
     * resetPayState, offlinePayChangeDevice and clearDiscountInput set it false.
     */
    fun getRoundingApplied(): MutableState<Boolean> { return discountApplying }

    // Reset state and switch selection to the previous split payer.
    fun goToPreviousSplit() {
        // Only while more than one AA share is open. For example, checkoutCount 3 with paidAaCount
        // 1 becomes 2, retryCount becomes 3 and the unpaid amount is shared 2 ways; isProcessing
        // makes a later switch to AA keep that count.
        if (hasExtraAaPayer()) {
            isProcessing = true
            resetSplitState()
            checkoutCount.value = checkoutCount.value - 1
            retryCount = getTotalSeatCount()
            selectSplit(checkoutCount.value)
            clearCheckoutState()
            refreshState()
        }
    }

    /** 格式化输入的金额 */
    fun formatAmountInput() {
        amountInput.value = AmountInputFormatter.format(amountInput.value)
    }

    /**
     * Returns discountEditing, which opens the pay-device list when true.
     */
    fun getLoadingDeviceList(): MutableState<Boolean> { return discountEditing }

    /** 📜 Offline 支付 */
    fun payOffline(accountNo: String) {
        // Needs a stored preCheckout (the !! throws otherwise) and at least one split payment,
        // whose last entry gives the channel. A closed order or a synchronous result shows the
        // success dialog at once; otherwise the payment record is polled.
        viewModelScope.launch {

            getPayStatusMessage().value = StringUtils.getString(R.string.ghl_pay_scanning_completed_checking_payement)

            // 查找对应的支付渠道
            val selSplitPaymentInfo = getSplitPaymentInfos().last().value
            val paymentChannel = findPayChannel(
                selSplitPaymentInfo.enum, selSplitPaymentInfo.method_enum
            )
            val result = checkoutRepository.offlinePayCheckout(
                accountNo, null,
                MoneyFormatter.currency,
                preCheckout!!,
                paymentChannel?.enum ?: "",
                paymentChannel?.method_enum ?: "",
                shop?.shop_id ?: "",true
            )

            // 根据 offlinePayPreCheckoutModel 结果进行相应的处理
            result.onSuccess { offlinePayPreCheckoutModel ->
                if (offlinePayPreCheckoutModel.is_order_closed.orFalse()) {
                    showPaymentSuccess(offlinePayPreCheckoutModel)
                    getPayStatusMessage().value = ""
                } else {
                    if (offlinePayPreCheckoutModel.is_sync) {
                        showPaymentSuccess(offlinePayPreCheckoutModel)
                        getPayStatusMessage().value = ""
                    } else {
                        pollGetAsyncOfflinePayResult(offlinePayPreCheckoutModel.payment_record_id)
                    }
                }
            }.onFailure {
                handleResponseError(it)
            }
        }
    }

    /**
     * Stores the default device id, marks payPending when needPay is set, and opens the device
     * list.
     */
    fun loadGhlWanDeviceList(needPay: Boolean) {
        viewModelScope.launch {
            val defaultPayDeviceId = checkoutRepository.getDefaultPayDeviceId()
            this@CheckoutViewModel.defaultDeviceId = defaultPayDeviceId
            if (needPay) {
                // This writes payPending through its getter alias.
                getPayEnabled().value = true
            }
            getLoadingDeviceList().value = true
        }
    }

    fun showPayDeviceDialog() {
        getLoadingDeviceList().value = true
    }

    var iopLoopQueryCount = 0
    private val cachePaidGroup = mutableStateOf(mutableListOf<CheckoutSplitDishesModel>())

    private lateinit var errorMessage3: MutableState<String>

    /**
     * Returns errorMessage, so progress text written here and error text share one state.
     */
    fun getPayStatusMessage(): MutableState<String> {
        return errorMessage
    }

    /**
     * Builds one seat order per pay record of the current order, or returns null when the
     * order has no payment or no pay records.
     */
    fun buildSeatOrders(): List<SeatOrderModel>? {
        // Null without a payment or pay records. Records are ordered by seat_number as text, so
        // "10" comes before "2".
        val payment = parentOrderDetail.getPayment() ?: return null

        val payRecords = payment.pay_records ?: return null
        val sorted = payRecords.sortedBy { it.seat_number }
        val result = mutableListOf<SeatOrderModel>()
        sorted.forEach { payRecord ->

            val couponList = payRecord.coupon_list?.firstOrNull()
            // Each paid seat gets a calculator for its paid dishes, set inactive with zero fee
            // rate and amount; the totals it displays come from the pay record fields below.
            val calculator: BaseFeeCalculator = (if (hasPendingSplit) {
                SplitBillFeeCalculator()
            } else {
                CheckoutSplitCalculator()
            }).apply {
                setOrderDetail(parentOrderDetail!!)
                setDishes(getPaidDishesBySeat(seatNumber = payRecord.seat_number ?: ""))
                setActive(false)
                setDiscounted(discounted)
                setFeeRate(0.0)
                setAdditionalCosts(splitAdditionalCosts)
                setPackageFee(cachedPackageFee)
                setAmount(0L)
                setSplitOrderType(splitOrderType.value)
            }
            val seatOrderModel = SeatOrderModel(
                feeCalculator = calculator,
                tableNumber = tableNumber.value,
                seatNumber = payRecord.seat_number ?: "",
                dishList = getPaidDishesBySeat(seatNumber = payRecord.seat_number ?: ""),
                discountPrice = mutableStateOf(payRecord.discount_total ?: 0L),
                dishTaxName = payRecord.paid_dishes_taxes?.firstOrNull()?.name,
                dishTax = mutableStateOf(
                    when {
                        // Taxes come from paid_taxes with hasPendingSplit and from
                        // paid_dishes_taxes otherwise; the first entry gives dishTax and the full
                        // list dishTaxList, where a null or empty rate becomes 0.0.
                        hasPendingSplit -> payRecord.paid_taxes?.firstOrNull()?.payable_amount ?: 0L
                        else -> payRecord.paid_dishes_taxes?.firstOrNull()?.payable_amount ?: 0L
                    }
                ),
                dishTaxList = mutableStateListOf<CalcTaxModel>().apply {
                    val taxSource = when {
                        hasPendingSplit -> payRecord.paid_taxes
                        else -> payRecord.paid_dishes_taxes
                    }
                    taxSource?.map { tax ->
                        CalcTaxModel(
                            taxName = tax.name ?: "",
                            taxRate = tax.rate?.takeIf { it.isNotEmpty() }?.toDouble() ?: 0.0,
                            taxAmount = tax.payable_amount ?: 0L
                        )
                    }?.let { addAll(it) }
                },
                serviceFee = mutableStateOf(payRecord.paid_service_fee?.amount ?: 0L),
                packageFee = payRecord.paid_package_fee ?: 0L,
                isSelectedPackageFee = mutableStateOf(true),
                unpaidAdditionalCostList = mutableStateListOf<CheckoutSplitAdditionalCostModel>().apply {
                    // Paid additional costs keep the record's tax amount, name and rate;
                    // payable_amount is left null.
                    payRecord.additional_costs?.map {
                        CheckoutSplitAdditionalCostModel(
                            name = it.name,
                            amount = it.amount,
                            tax = TaxModel(
                                amount = it.tax?.amount,
                                payable_amount = null,
                                name = it.tax?.name,
                                rate = it.tax?.rate
                            ),
                            added_name = it.name
                        )
                    }?.let { addAll(it) }
                },
                temporaryChargeList = mutableStateListOf<AdditionalChargeModel>().apply {
                    payRecord.temporary_charge_list?.map {
                        AdditionalChargeModel(
                            amount = it.amount ?: 0L,
                            name = it.name ?: ""
                        )
                    }?.let { addAll(it) }
                },
                payable 	= mutableStateOf( payRecord.payable_amount ?: 0L),
                selectUserCoupon = mutableStateOf(
                    couponList?.let {
                        // Only the first coupon of the record is kept, as a UserCouponListModel
                        // carrying its title, with its amount as the coupon price.
                        UserCouponListModel(
                            null,
                            CouponInfoModel(title = it.name)
                        )
                    }
                ),
                selectUserCouponPrice 	= mutableStateOf(couponList?.amount ?: 0L),
                roundDownPrice 	= mutableStateOf(payRecord.round_down_amount ?: 0L),
                roundEnable  = mutableStateOf(false),
                tipsAmount = mutableStateOf(
                    parentOrderDetail?.tips?.tips_list?.find {
                        // The tip is the entry of the order's tips list with the same
                        // checkout_record_id; 0 when none matches.
                        it.checkout_record_id == payRecord.checkout_record_id
                    }?.tips_details?.amount ?: 0L
                ),
                isPaid       = true,
                payRecord       = payRecord,
                isDishesInclusiveTax     = discountApplied,
                productAmountWithoutTax    = payRecord.dishes_total_excl_tax,
                discountPriceName   = mutableStateOf(StringUtils.getString(R.string.pay_order_discount)),
                serviceFeeName = mutableStateOf(
                    parentOrderDetail?.let {
                        // Label built from the unpaid service fee's cal_method value, or the
                        // generic no-tax service fee text.
                        it.getPayment()?.unpaid_service_fee?.cal_method?.value
                            ?.let { value -> noTaxServiceFeeLabel(value.toDouble()) }
                            ?: StringUtils.getString(R.string.common_service_fee_no_tax)
                    } ?: StringUtils.getString(R.string.common_service_fee_no_tax)
                )
            )
            result.add(seatOrderModel)        }
        return result
    }

    /**
     * Re-submits the pre-checkout with the selected payment method and, on success,
     * continues with the offline checkout on the chosen device.
     */
    fun offlinePayChangeDevice(activity: Activity, deviceIdentifier: String) {
        // splitPaymentInfos must not be empty, since first() gives both the paid amount and the
        // channel. isCheckedState (getTakeOutOrder) is true only while the device-change request
        // runs. On failure preCheckout is dropped and the device choice cleared, so the next
        // attempt needs a new pre-checkout.
        viewModelScope.launch {

            this@CheckoutViewModel.deviceIdentifier = deviceIdentifier

            checkoutJob?.cancel()
            loadJob?.cancel()

            getRoundingApplied().value = false
            getTakeOutOrder().value = true

            // paidAmount becomes the amount recorded for the first entry's channel only.
            calculateTotalPaidAmount(splitPaymentInfos.first().value.enum, splitPaymentInfos.first().value.method_enum)

            checkoutRepository.offlinePayChangeDevice(
                MoneyFormatter.currency,
                preCheckout ?: PreCheckoutModel(),
                splitPaymentInfos.first().value.enum ?: "",
                shop?.shop_id ?: "",
            ).onSuccess {
                getTakeOutOrder().value = false
                // Continues on the device stored above, under the same pre-checkout.
                ghlWanPayCheckout(this@CheckoutViewModel.deviceIdentifier, activity)
            }.onFailure {
                getTakeOutOrder().value = false
                handleResponseError(it)
                preCheckout = null
                clearDiscountInput()
            }
        }
    }

    /**
     * addSplitPayment keeps one entry per pair, so the sum is that entry's amount, or 0 when the
     * pair is not recorded.
     */
    private fun calculateTotalPaidAmount(enum: String?, methodEnum: String?) {
        paidAmount.value = splitPaymentInfos.filter { it.value.enum == enum && it.value.method_enum == methodEnum }.sumOf { it.value.amount ?: 0L }
    }

    /**
     * Returns the same list object the view model edits, not a copy.
     */
    fun getAdditionalCharges() = additionalCharges

    /**
     * Returns isPayDialogShown.
     */
    fun getCheckoutCompleted(): MutableState<Boolean> {
        return isPayDialogShown
    }

    var isPaying = false
    var payScope: CoroutineScope? = null

    /**
     * Typed as MutableSharedFlow but backed by a MutableStateFlow, so it keeps the latest text and
     * skips a value equal to the current one.
     */
    val toastMessage: MutableSharedFlow<String> = MutableStateFlow("")

    val status = mutableStateOf("")

    fun openCashBox() {
        // Opens through both routes in order: PrinterHelper with the shop's printers, then
        // cashBoxRepository for the same shop.
        viewModelScope.launch {
            // 先刷新当前店铺的打印机列表，再打开钱箱
            PrinterHelper.openCashBox(printerRepository.getPrinterList(shop?.shop_id ?: ""))
            cashBoxRepository.openCashBox(shop?.shop_id ?: "")
        }
    }

    fun showPaymentSuccess(model: CheckoutOfflinePayResultModel) {
        // payment_time falls back to the current time, the time pattern follows the 12-hour
        // setting, and external_payment_id is preferred over payment_id as transaction number.
        paymentSuccessTips = PaymentSuccessDialogTipsModel(
            model.amount ?: 0L,
            PaymentChannelUtils.buildPayChannelName(
                model.payment_channel ?: "", model.payment_sub_channel, model.payment_form
            ),
            model.external_channel ?: "",
            model.terminal_invoice_number ?: "",
            TimezoneDateManager.formatMillis(
                model.payment_time ?: System.currentTimeMillis(),
                if (TimezoneDateManager.use12Hour) "yyyy-MM-dd hh:mm a" else "yyyy-MM-dd HH:mm"
            ),
            model.external_payment_id ?: model.payment_id,
            isClosed = BoolUtils.orFalse(model.is_order_closed)
        )
        isPayDialogShown.value = true
    }

    fun hidePayDialog() {
        isPayDialogShown.value = false
    }

    fun applySplitOrder(splitOrderResult: SplitOrderResultModel) {
        // Takes over the result of the split-order screen: its package fee, costs and dishes
        // replace the current ones, and isCheckoutReset tells the shared calculator. Discount,
        // recorded payments, change and splitAmount start over, and totalAmount is recomputed.
        cachedPackageFee = splitOrderResult.packageFee

        isCheckoutReset = true
        splitAmount.value = 0L
        changeDue.value = 0
        resetOrderDiscount()
        resetSplitState()
        splitAdditionalCosts.clear()
        splitAdditionalCosts.addAll(splitOrderResult.split_additional_costs)
        splitDishes.clear()
        splitDishes.addAll(splitOrderResult.split_dishes)
        splitPaymentInfo = null
        clearCheckoutState()
        hidePayDialog()
        updateAutoPrintFlag()
    }

    var splitAmount: MutableState<Long> = mutableStateOf(0L)
    var autoPrint by mutableStateOf(false)
    var isAutoPrint by mutableStateOf<Boolean?>(null)

    var currentDeviceId: String? = null

    fun getExpandedState(): MutableState<Boolean> {
        return expandedState
    }

    /**
     * Returns changeDue, not splitAmount, so callers observe the value that applySplitOrder
     * resets to 0.
     */
    fun getSplitAmountState(): MutableState<Long> {
        return changeDue
    }

    /**
     * Whether the card payment just made asks for tips (setIsSwipeCardMode).
     */
    fun isSwipeCardMode(): Boolean = isSwipeCardMode.value

    /**
     * Requests a pre-checkout first, storing it in preCheckout, then loads the devices for
     * paymentMethod. A single device pays at once; with several or none, the stored default device
     * pays when it is in the list, otherwise the device dialog opens. For example, three devices
     * with the default matching the second pay on the second.
     */
    fun phoneStartWanPay(
        activity: Activity, paymentMethod: String, clientRefNo: String?, signature: String?
    ) { // 先获取checkout信息，payment_id, total_price等等
        viewModelScope.launch {
            preCheckoutRequest()
                .onSuccess { preCheckout ->
                    this@CheckoutViewModel.preCheckout = preCheckout
                    checkoutRepository.getGhlWanPayDeviceList(
                        shop?.shop_id ?: "",
                        paymentMethod,
                        signature ?: ""
                    ).onSuccess { list ->
                        payDevices.clear()
                        payDevices.addAll(list)
                        if (list.size == 1) {
                            ghlWanPayCheckout(list.first().device_id, activity)
                        } else {
                            // 没有指定设备时使用默认设备，找不到则让用户选择
                            val deviceId = checkoutRepository.getDefaultPayDeviceId()
                            if (deviceId.isNotBlank()) {
                                val device = list.firstOrNull { it.device_id == deviceId }
                                if (device == null) {
                                    showPayDeviceDialog()
                                } else {
                                    ghlWanPayCheckout(device.device_id, activity)
                                }
                            } else {
                                showPayDeviceDialog()
                            }
                        }
                    }
                }
                .onFailure {
                    handleResponseError(it)
                }
        }
    }

    fun isDiscountPermissionDenied(): Boolean = discountPermissionDenied.value

    suspend fun paxTransactionAdjust(
        context: Context, requestGlobalUid: String, requestTipAmount: String
    ): Result<PaxSiPayResponseModel> {
        // A new manager connects to the configured Pax host and port on every call.
        val paxSiPayManager = PaxSiPayManager().apply { initConnection(AppConfig.paxHost(), AppConfig.paxPort()) }
        // Adjusts the tip of the transaction identified by requestGlobalUid; requestTipAmount is
        // sent as given.
        return paxSiPayManager.doCreditRequestForAdjustTips(
            context, requestGlobalUid, requestTipAmount
        )
    }

    /**
     * Returned by isServiceFeeIncluded and written by setTipsEnabled2.
     */
    private var isDiscountApplied = false

    private var isAutoConfirm = false

    private val promptText = mutableStateOf("")
    private val inputText = mutableStateOf("")
    private val noteText = mutableStateOf("")
    private val isSubmitting = mutableStateOf(false)
    private val selectedItem = mutableStateOf<Any?>(null)

    private var pendingOrderId: String? = null

    private val checkoutCompleted = mutableStateOf<PhoneParentOrderDetailModel?>(null)

    fun splitOrderCheckout(checkoutFlag: Boolean) {
        // Submits the current split for channels that need no terminal step. Seat mode sends the
        // selected seat order's costs, reasons, dishes, rounding, package fee and temporary
        // charges; other modes send the order-level values. checkoutFlag is sent as
        // ignoreCalculateDifference.
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            val order = orderDetail ?: return@launch
            val calculator = getFeeCalculatorForSeat()
            // Any recorded cash payment above 0 counts as cash; onPaySuccess then clears the order
            // discount.
            var cashTarget = false
            splitPaymentInfos.forEach {
                if (it.value.enum == "cash" && (it.value.amount ?: 0) > 0) {
                    cashTarget = true
                }
            }
            val seatOrderModel = when (splitOrderType.value) {
                SplitOrderType.seat -> getSeatOrder()
                else -> null
            }
            // first: seat numbers, second: split count, third: checkout method
            val mSplitNumRes = when (splitOrderType.value) {
                // AA sends the share count, seat mode the selected seat number. Without a split
                // type, an earlier split_by_aa sends aaNum 1, an earlier split_by_seats sends the
                // seats of the dishes, and no earlier method means split_by_dishes.
                SplitOrderType.AA -> Triple(null, splitCount.value, "split_by_aa")
                SplitOrderType.seat -> {
                    val splitSeatNumRes = getSeatOrder().seatNumber
                    Triple(splitSeatNumRes, null, "split_by_seats")
                }

                else -> {
                    val checkOutMethod =
                        orderDetail.getPayment()?.checkout_method
                    if (checkOutMethod.isNullOrBlank()) {
                        Triple(null, null, "split_by_dishes")
                    } else {
                        when (val checkoutMethod = orderDetail.getPayment()!!.checkout_method!!) {
                            "split_by_aa" -> Triple(null, 1, checkoutMethod)

                            "split_by_seats" -> {
                                // Distinct seat numbers of the dishes in text order, comma-joined:
                                // dishes of seats 2, 1 and 2 give "1,2".
                                val seatDishes =
                                    splitDishes.groupBy { it.dishesItem?.seat_number }
                                        .map { it.key }
                                        .sortedBy { it }
                                        .joinToString(",")
                                Triple(seatDishes, null, checkoutMethod)
                            }

                            else -> Triple(null, null, checkoutMethod)
                        }
                    }
                }
            }
            val checkoutRes = checkoutRepository.orderSplitCheckout(
                additionalCostList = if (splitOrderType.value == SplitOrderType.seat) seatOrderModel!!.unpaidAdditionalCostList
                    .map {
                        AdditionalCostsListModel(
                            name = it.name ?: "",
                            amount = it.amount ?: 0L,
                            tax = if (getOrderLocked()) null else it.tax?.let { tax ->
                                TaxParamsModel(tax.amount, tax.name, tax.rate)
                            }
                        )
                    } else calculator.buildAdditionalCosts(splitAdditionalCosts),
                discountInfo = calculator.buildDiscountInfo(
                    if (splitOrderType.value == SplitOrderType.seat) seatOrderModel!!.discountReason else discountReason.value,
                    if (splitOrderType.value == SplitOrderType.seat) seatOrderModel!!.discountOtherReason else discountOtherReason.value,
                    shopPaymentSetting?.tax_setting
                ),
                dishesItemList = (if (splitOrderType.value == SplitOrderType.seat) seatOrderModel!!.dishList else splitDishes).mergeSameDishes().applyDiscountDetailsToDishes(
                    getFeeCalculatorForSeat().getCalcDiscountResult()?.feeV2CalcOrderDiscountResultModel?.dishDiscountDetailList
                ),
                fare = CheckoutSplitFareModel(
                    getSplitAmountState().value,
                    paidAmount.value,
                    -(if (splitOrderType.value == SplitOrderType.seat) seatOrderModel!!.roundDownPrice.value else getRoundDownPriceState().value),
                    if (splitOrderType.value == SplitOrderType.seat) seatOrderModel!!.getPackageFeeBySelectedStatus() else getPackageFee()
                ),
                paymentInfoList = splitPaymentInfos.map { it.value },
                orderId = order.id ?: "",
                shopId = shop?.shop_id ?: "",
                additionalCharges = if (splitOrderType.value == SplitOrderType.seat) seatOrderModel!!.temporaryChargeList else additionalCharges,
                serviceFee = calculator.getServiceFeeCost(),
                ignoreCalculateDifference = checkoutFlag,
                checkoutMethod = mSplitNumRes.third,
                aaNum = mSplitNumRes.second,
                seatNumber = mSplitNumRes.first
            )
            checkoutRes.onSuccess {
                // is_order_closed decides whether confirming the result later leaves the screen.
                onPaySuccess(it.is_order_closed, cashTarget, getSplitAmountState().value)
                loadState.value = LoadState.Completed
            }.onFailure {
                handleResponseError(it)
                handleCheckoutFail()
            }

        }
    }

    fun getCheckoutFinishEventFlow(): SharedFlow<EventModel<*>?> {
        return checkoutFinishEventFlow
    }

    /**
     * Returns baseAmount.
     */
    fun getOrderIdState(): MutableState<Long> {
        return baseAmount
    }

    private suspend fun pollGetAsyncOfflinePayResult(orderNo: String) {
        errorMessage.value = getString(R.string.ghl_pay_processing_payment)
        // Up to 30 queries, one second apart while the terminal waits for payment, within 10 seconds.
        // Yields the paid result, the query error, or null.
        val asyncResultStr = withTimeoutOrNull(10_000L) {
            repeat(30) {
                val res = checkoutRepository.queryOfflinePayResult(
                    orderNo,
                    shop?.shop_id ?: ""
                )
                res.onSuccess {
                    // 查询成功
                    val result = OfflinePayResultStatusEnum.fromString(it.status ?: "")
                    when (result) {
                        OfflinePayResultStatusEnum.PAID_FINISH -> {
                            return@withTimeoutOrNull it
                        }

                        OfflinePayResultStatusEnum.WAIT_PAY -> {
                            delay(1000)
                        }

                        else -> {
                            // 终端支付失败
                            return@withTimeoutOrNull null
                        }
                    }
                }.onFailure {
                    // 查询失败
                    return@withTimeoutOrNull it
                }
            }
            return@withTimeoutOrNull null
        }
        // A null covers the timeout, a terminal failure status and the end of the loop; it and a
        // query error both take the failure path, with handleCheckoutFail first.
        if (asyncResultStr == null || asyncResultStr is Throwable) {
            handleCheckoutFail()
            // A null is passed as a plain RuntimeException, which handleResponseError maps to its
            // generic payment-failed text.
            handleResponseError(asyncResultStr as? Throwable ?: RuntimeException())
        } else {
            // 终端支付结果
            // The query answers in its own model: its fields become the pay result that the dialog shows.
            val paid = asyncResultStr as QueryOfflinePayResultModel
            showPaymentSuccess(CheckoutOfflinePayResultModel(paid.amount, paid.checkoutRecordId, paid.currency, paid.externalChannel, paid.externalPaymentId,
                paid.isOrderClosed, payment_channel = paid.paymentChannel, payment_sub_channel = paid.paymentSubChannel, payment_form = paid.paymentForm,
                payment_id = paid.paymentRecordId.orEmpty(), payment_record_id = paid.paymentRecordId.orEmpty(), payment_time = paid.paymentTime,
                payment_status = paid.status, failed_reason = paid.failedReason, orderPaidStatus = paid.orderPaidStatus))
        }
        errorMessage.value = ""
    }

    /**
     * preCheckoutRequest takes its shop id from here, while the other requests read shop.
     */
    var shopInfo: ShopsItemModel? = null
    /**
     * When true, seat pre-checkouts send their additional costs without tax.
     */
    var isTaxFree: Boolean = false
    var clickCheckout: Boolean = false
    var payPosition: Int = 0
    var isEnableCombinedReordering: Boolean = false
    val _eventFlow = MutableSharedFlow<EventModel<*>>()
    val paymentTipsText: MutableState<String> = mutableStateOf("")
    /**
     * Sent as the first fare value of a pre-checkout.
     */
    val enterPayAmount: MutableState<Long> = mutableStateOf(0L)
    val tipAmount: MutableState<Long> = mutableStateOf(0L)
    val showInputPayAmountDialog: MutableState<Boolean> = mutableStateOf(false)
    val precheckoutUseLastPrinter: MutableState<String?> = mutableStateOf(null)
    val enterPayAmountVisible: MutableState<Boolean> = mutableStateOf(false)
    var precheckoutUseLastPrinterFallback: String? = null
    val paymentType: MutableState<Int> = mutableStateOf(0)
    val selectedPayWay: MutableState<Int> = mutableStateOf(0)
    val splitPayableList: SnapshotStateList<SplitOrderPayableListItemModel> = mutableStateListOf()
    val dialogState: MutableState<Int?> = mutableStateOf(null)
    val memberCardId: MutableState<String?> = mutableStateOf(null)

    /**
     * AA分账：按人数均分未付金额，并追加已支付记录
     */
    fun updateAASplitPayableList(count: Int, refresh: Boolean) {
        // Clears rounding and recomputes totalAmount first. The already-paid amount is the order
        // payment's payable_amount; the rest is divided with HALF_UP to whole units and the last
        // share takes the remainder. For example, 1001 over 3 shares gives 334, 334, 333, and 1000
        // gives 333, 333, 334. A count of 0 or less is treated as 1.
        roundDownPrice.value = 0L
        clearCheckoutState()
        val paidAmount = parentOrderDetail.getPayment()?.payable_amount ?: 0L
        splitCount.value = if (count <= 0) 1 else count
        val unpaidAmount = getFeeCalculatorForSeat().buildPayableResult().payable - paidAmount
        val averageAmount = Math.round(
            unpaidAmount.toBigDecimal()
                .divide(splitCount.value.toBigDecimal(), RoundingMode.HALF_UP)
                .toDouble()
        )
        // 最后一份承担均分后剩余的差额
        val lastAmount = unpaidAmount - (splitCount.value - 1) * averageAmount
        payableItems.clear()
        repeat(splitCount.value - 1) {
            payableItems.add(SplitOrderPayableListItemModel(averageAmount, false))
        }
        payableItems.add(SplitOrderPayableListItemModel(lastAmount, false))
        // 已有支付记录时追加为已付项
        if (paidAmount > 0L) {
            // Paid rows follow the unpaid shares, one per pay record in seat_number order.
            parentOrderDetail.getPayment()?.pay_records
                ?.sortedBy { it.seat_number }
                ?.forEach { record ->
                    payableItems.add(SplitOrderPayableListItemModel(record.payable_amount ?: 0L, true))
                }
        }
    }

    /**
     * 预结账请求
     */
    suspend fun preCheckoutRequest(): Result<PreCheckoutModel> {
        // Builds the same data as splitOrderCheckout, with tipAmount and the payable as the first
        // two fare values and only ids, quantities and discounts as dish data. Failures already go
        // through handleResponseError here, so callers handle only success.
        val calculator = getFeeCalculatorForSeat()
        val seatOrder = if (splitOrderType.value == SplitOrderType.seat) {
            getSeatOrder()
        } else {
            null
        }
        val checkoutMethod: String
        val seatNumbers: String
        val aaCount: Int
        // aaCount is 0 where splitOrderCheckout sends null.
        when (splitOrderType.value) {
            SplitOrderType.AA -> {
                aaCount = splitCount.value
                checkoutMethod = "split_by_aa"
                seatNumbers = ""
            }

            SplitOrderType.seat -> {
                seatNumbers = getSeatOrder().seatNumber
                checkoutMethod = "split_by_seats"
                aaCount = 0
            }

            else -> {
                val lastCheckoutMethod = parentOrderDetail.getPayment()?.checkout_method
                if (lastCheckoutMethod.isNullOrBlank()) {
                    checkoutMethod = "split_by_dishes"
                    seatNumbers = ""
                    aaCount = 0
                } else {
                    checkoutMethod = parentOrderDetail.getPayment()!!.checkout_method!!
                    // split_by_seats joins the seat numbers sorted as integers, non-numeric ones
                    // first: "10" and "2" give "2,10", unlike the text order splitOrderCheckout
                    // uses.
                    if (checkoutMethod == "split_by_aa") {
                        aaCount = 1
                        seatNumbers = ""
                    } else if (checkoutMethod == "split_by_seats") {
                        // 按座位分组后的座位号，逗号拼接
                        seatNumbers = splitDishes
                            .groupBy { it.dishesItem?.seat_number }
                            .map { it.key }
                            .sortedBy { it?.toIntOrNull() }
                            .joinToString(",")
                        aaCount = 0
                    } else {
                        seatNumbers = ""
                        aaCount = 0
                    }
                }
            }
        }
        val temporaryChargeList = if (splitOrderType.value == SplitOrderType.seat) {
            seatOrder!!.temporaryChargeList
        } else {
            additionalCharges
        }
        val additionalCostList = if (splitOrderType.value == SplitOrderType.seat) {
            seatOrder!!.unpaidAdditionalCostList.map { cost ->
                val taxParams = if (!isTaxFree) {
                    cost.tax?.let { tax -> TaxParamsModel(tax.amount, tax.name, tax.rate) }
                } else {
                    null
                }
                AdditionalCostsListModel(cost.name ?: "", cost.amount ?: 0L, tax = taxParams)
            }
        } else {
            calculator.buildAdditionalCosts(splitAdditionalCosts)
        }
        val reason = if (splitOrderType.value == SplitOrderType.seat) {
            seatOrder!!.discountReason
        } else {
            discountReason.value
        }
        val otherReason = if (splitOrderType.value == SplitOrderType.seat) {
            seatOrder!!.discountOtherReason
        } else {
            discountOtherReason.value
        }
        val discountInfo = calculator.buildDiscountInfo(reason, otherReason, shopPaymentSetting?.tax_setting)
        val dishList = if (splitOrderType.value == SplitOrderType.seat) {
            seatOrder!!.dishList
        } else {
            splitDishes
        }
        val mergedDishes = dishList.mergeSameDishes()
        val dishDiscountDetailList = getFeeCalculatorForSeat().getCalcDiscountResult()
            ?.feeV2CalcOrderDiscountResultModel
            ?.dishDiscountDetailList
        // Only the ids, quantity and both discounts of each merged dish go to the server.
        val dishes = mergedDishes.applyDiscountDetailsToDishes(dishDiscountDetailList).map { dish ->
            DishesItemListModel(
                dish.sub_order_id,
                dish.id,
                dish.quantity,
                special_discount = dish.special_discount,
                order_discount = dish.dish_order_discount,
            )
        }
        val fare = FareModel(
            tipAmount.value,
            if (splitOrderType.value == SplitOrderType.seat) seatOrder!!.payable.value else payableAmount.value,
            -(if (splitOrderType.value == SplitOrderType.seat) seatOrder!!.roundDownPrice.value else roundDownPrice.value),
            if (splitOrderType.value == SplitOrderType.seat) seatOrder!!.getPackageFeeBySelectedStatus() else getPackageFee(),
        )
        // The request is tagged "app" and carries the shop id from shopInfo.
        return onlinePayRepository.preCheckout(
            temporaryChargeList,
            additionalCostList,
            discountInfo,
            dishes,
            fare,
            parentOrderDetail?.id ?: "",
            "app",
            shopInfo?.shop_id ?: "",
            calculator.getServiceFeeCost(),
            checkoutMethod = checkoutMethod,
            aaNum = aaCount,
            seatNumber = seatNumbers,
        ).onFailure { handleResponseError(it) }
    }

    fun printCheckoutOrder() {
        viewModelScope.launch {
            // printOrder comes from PrinterBaseViewModel; failures go to handleResponseError.
            printOrder(parentOrderDetail?.id ?: "", { }, { handleResponseError(it) })
        }
    }

    /** Records a DeJaVoo card payment with the server once the terminal app reports it. */
    private suspend fun handleDeJaVooResult(success: Boolean, result: DeJaVooResultModel?) {
        // A failed or empty result clears the tip text and sets loadState to Error. Otherwise the
        // card result is recorded against preCheckoutModel, which startDeJaVooPay stored, with the
        // launcher's tpn as device and terminal id; success opens the completion dialog.
        if (!success || result == null) {
            paymentTipsText.value = ""
            handleCheckoutFail()
            return
        }
        // The channel comes from the last recorded split payment.
        val channel = splitPaymentInfos.lastOrNull()?.value?.let { findPayChannel(it.enum, it.method_enum) }
        checkoutRepository.preOfflineCheckout(
            amount = preCheckoutModel?.amount ?: 0L, currency = MoneyFormatter.currency,
            externalPaymentId = result.referenceId ?: "", externalPaymentId2 = result.rrn ?: "",
            externalChannel = result.cardType ?: "", paymentNo = result.last4 ?: "", paymentForm = "Card",
            paymentChannel = channel?.enum ?: "", paymentId = preCheckoutModel?.preCheckoutRecordId ?: "",
            shopId = shop?.shop_id ?: "", deviceId = deJaVooHandle?.tpn ?: "", deviceName = deJaVooHandle?.deviceModel ?: "",
            authCode = result.authCode ?: "", edcType = result.paymentType ?: "", entryMethod = result.entryMode ?: "",
            transactionTime = System.currentTimeMillis(), terminalID = deJaVooHandle?.tpn ?: "",
        ).onSuccess {
            paymentTipsText.value = ""
            getCheckoutCompleted().value = true
        }.onFailure {
            paymentTipsText.value = ""
            handleResponseError(it)
        }
    }

    fun startDeJaVooPay() {
        viewModelScope.launch {
            paymentTipsText.value = StringUtils.getString(R.string.ghl_pay_awaiting_payment)
            // Without a TPN from the launcher the payment stops with a toast, which includes the
            // launcher not yet made in onCreate.
            val deviceId = deJaVooHandle?.resolveTpn() ?: ""
            if (deviceId.isEmpty().isTrue()) {
                paymentTipsText.value = ""
                ToastUtils.showShort(R.string.deep_devices_tip)
                return@launch
            }
            preCheckoutRequest().onSuccess {
                // Stored in preCheckoutModel, not preCheckout, because handleDeJaVooResult reads
                // preCheckoutModel.
                preCheckoutModel = it
                val amount = MoneyFormatter.formatAmount(preCheckoutModel?.amount ?: 0L)
                // The payment URI carries the formatted amount and the pre-checkout record id.
                val preCheckoutRecordId = preCheckoutModel?.preCheckoutRecordId ?: ""
                deJaVooHandle?.let { manager ->
                    manager.startPayment(manager.buildPayUri(amount, preCheckoutRecordId))
                }
            }
        }
    }

	fun printPrepaidReceipt() {
		// 打印未支付订单
		viewModelScope.launch {
			// Nothing happens before an order is loaded. The split's method, costs, discount,
			// dishes and fare are gathered as for a checkout, with totalAmount and discountAmount
			// in the fare; printSuccessCallback sets hasPrinted and printFailCallback shows a
			// toast.
			orderDetail?.let { orderDetail ->
				val feeCalculator = getFeeCalculatorForSeat()

				var seat: SeatOrderModel? = null
				if (splitOrderType.value == SplitOrderType.seat) {
					seat = getSeatOrder()
				}

				// 根据分单方式确定结账方式、AA人数及座位号
				val checkoutMethod: String
				var aaAmount: Int? = null
				var seatNumber: String? = null
				when (splitOrderType.value) {
					SplitOrderType.AA -> {
						aaAmount = splitCount.value
						checkoutMethod = "split_by_aa"
					}
					SplitOrderType.seat -> {
						seatNumber = getSeatOrder().seatNumber
						checkoutMethod = "split_by_seats"
					}
					else -> {
						val payment = this@CheckoutViewModel.orderDetail.getPayment()
						if (payment?.checkout_method.isNullOrBlank()) {
							checkoutMethod = "split_by_dishes"
						} else {
							checkoutMethod = this@CheckoutViewModel.orderDetail.getPayment()!!.checkout_method!!
							if (checkoutMethod == "split_by_aa") {
								aaAmount = 1
							} else if (checkoutMethod == "split_by_seats") {
								// Seat numbers of the dishes, distinct, in text order.
								seatNumber = splitDishes
									.groupBy { it.dishesItem?.seat_number }
									.map { it.key }
									.sortedBy { it }
									.joinToString(",")
							}
						}
					}
				}

				// 获取附加费用列表
				val additionalCostsListModel = if (splitOrderType.value == SplitOrderType.seat) {
					val list = mutableListOf<AdditionalCostsListModel>()
					val unpaidAdditionalCosts = seat!!.unpaidAdditionalCostList

					unpaidAdditionalCosts.forEach { checkoutSplitAdditionalCostModel ->
						val name = checkoutSplitAdditionalCostModel.name
						val amount = checkoutSplitAdditionalCostModel.amount
						// Cost tax is left out while getOrderLocked is true, as in
						// splitOrderCheckout.
						val taxparams = if (getOrderLocked()) null else checkoutSplitAdditionalCostModel.tax?.let { tax ->
							TaxParamsModel(
								tax.amount,
								tax.name,
								tax.rate
							)
						}
						list.add(
							AdditionalCostsListModel(
								name ?: "",
								amount ?: 0L,
								tax = taxparams
							)
						)
					}
					list
				} else {
					feeCalculator.buildAdditionalCosts(splitAdditionalCosts)
				}

				// 获取折扣原因
				val discountReason = if (splitOrderType.value == SplitOrderType.seat) {
					seat!!.discountReason
				} else {
					this@CheckoutViewModel.discountReason.value

				}
				val discountOtherReason = if (splitOrderType.value == SplitOrderType.seat) {
					seat!!.discountOtherReason
				} else {
					discountOtherReason.value
				}

				val discountInfoModel = feeCalculator.buildDiscountInfo(
					reasonText = discountReason,
					discountOtherReason = discountOtherReason,
					taxSetting = shopPaymentSetting?.tax_setting
				)

				// 获取菜品列表并处理折扣
				val mergedDishes = (
					if (splitOrderType.value == SplitOrderType.seat) seat!!.dishList
					else splitDishes
				).mergeSameDishes()
				val discountAmountResult = getFeeCalculatorForSeat().getCalcDiscountResult()
				val dishList = mergedDishes.applyDiscountDetailsToDishes(
					discountAmountResult?.feeV2CalcOrderDiscountResultModel?.dishDiscountDetailList
				)


				// 构建费用信息
				val fareModel = CheckoutSplitFareModel(
					totalAmount = totalAmount.value,
					orderDiscountAmount = discountAmount.value,
					roundDownAmount = -if (splitOrderType.value == SplitOrderType.seat) seat!!.roundDownPrice.value else getRoundDownPriceState().value,
					packageFee = if (splitOrderType.value == SplitOrderType.seat) seat!!.getPackageFeeBySelectedStatus() else getPackageFee()
				)

                val splitPayLists = splitPaymentInfos.map { it.value }

                printReceipt(
                    additionalCostsListModel,
                    discountInfoModel,
                    dishList,
                    fareModel,
                    splitPayLists,
                    orderDetail.id ?: "",
                    shop?.shop_id ?: "",
                    additionalCharges = if (splitOrderType.value == SplitOrderType.seat) seat!!.temporaryChargeList else additionalCharges,
                    taxSettings = shopPaymentSetting?.tax_setting,
                    splitType = checkoutMethod,
                    aaAmount = aaAmount,
                    seatNumber = seatNumber,
                    onPrintSuccess = { printSuccessCallback() },
                    onPrintFail = { printFailCallback() }
                )

            }
        }

    }

    private fun printReceipt(
        additionalCosts: List<AdditionalCostsListModel>,
        discountInfo: DiscountInfoModel,
        dishes: List<CheckoutSplitDishesModel>,
        fare: CheckoutSplitFareModel,
        splitPayments: List<CheckoutSplitPaymentInfoModel>,
        orderId: String,
        shopId: String,
        additionalCharges: List<AdditionalChargeModel>,
        taxSettings: TaxSettingModel?,
        splitType: String,
        aaAmount: Int?,
        seatNumber: String?,
        onPrintSuccess: () -> Unit,
        onPrintFail: () -> Unit,
    ) {
        // The shop's cloud printer prints the order's bill as the server holds it.
        printReceipt(orderId, "parent", onPrintSuccess, onPrintFail)
    }

    private fun printSuccessCallback() {
        hasPrinted = true
    }

    private fun printFailCallback() {
        ToastUtils.showShort(R.string.print_failed_title)
    }

    // GHL钱包支付
    fun startGhlEWalletPay(qrContent: String, context: Activity) {
        // A wallet payment needs a pre-checkout first; on failure only handleResponseError runs.
        // qrContent carries the flow name chosen by payWithSelectedChannel.
        viewModelScope.launch {
            preCheckoutRequest().onSuccess {
                preCheckout = it
				WalletPaymentLauncher.launch(context, qrContent, 70)
            }
        }
    }

    fun getLoadState(): MutableState<LoadState> {
        return loadState
    }

    fun getEventFlow2() = eventFlow

    fun refresh() {
        viewModelScope.launch {
			getOrderDetail(orderDetail?.id ?: "")
        }
    }

    fun startPaxStorePay(paymentActivity: Activity) {
        viewModelScope.launch {
            // Look up the paired Pax Store terminal; without one, fall back to the test IP if it is set
            val userInfo = userRepository.getUserInfoFromLocal()
            val shopId = userInfo?.user?.shopId ?: ""
            val terminals = shopRepository.getThirdPartyTerminalListFromLocal(shopId)
            val paxStoreTerminal = terminals?.items?.find { it.type == "pax_store" }

            if (paxStoreTerminal == null) {
                if (AppConfig.sessionId.isEmpty()) {
                    getPaxStoreUnavailable().value = true
                    return@launch
                }
                ToastUtils.showLong("use pax test ip " + AppConfig.sessionId)
            }

            getPayStatusMessage().value = StringUtils.getString(R.string.ghl_pay_awaiting_payment)
            val preCheckout = preCheckoutRequest()
            
            // A failed pre-checkout ends the flow here; preCheckoutRequest already reported it.
            if (preCheckout.isSuccess) {
                val preCheckoutModel = preCheckout.getOrThrow()
                // The channel comes from the first recorded split payment, so at least one must
                // exist.
                val currentChannel = getSplitPaymentInfos().first().value
                val paymentChannel = findPayChannel(
                    currentChannel.enum,
                    currentChannel.method_enum
                )
                this@CheckoutViewModel.preCheckout = preCheckoutModel
                val amount = this@CheckoutViewModel.preCheckout?.amount ?: 0L

                // Initialize Pax Store SDK
                val paxSiPayManager = PaxSiPayManager()
                // The connection uses AppConfig.sessionId and appId whether or not a terminal
                // record was found.
                paxSiPayManager.initConnection(AppConfig.sessionId, AppConfig.appId)

                // Get the terminal serial number
                var terminalSerialNumber: String?
                var terminalName: String?
                
                val paxResult = paxSiPayManager.initRequest(
                    paymentActivity
                )
                // A failed initRequest does not stop the payment; device id and name are then
                // empty.
                val paxResponse = paxResult.getOrNull()
                terminalSerialNumber = paxResponse?.sn ?: ""
                terminalName = paxResponse?.name ?: ""

                // Perform Pax Store payment
                val paxPayResult = paxSiPayManager.doCreditRequestForTransaction(
                    "01",
                    System.currentTimeMillis().toString(),
                    amount.toString())

                if (paxPayResult.isSuccess){
                    val payResponse = paxPayResult.getOrThrow()
                    val responseGlobalUid = payResponse.globalUid
                    val responseHostReferenceNumber = payResponse.hostReferenceNumber
                    val responseEcrReferenceNumber = payResponse.ecrReferenceNumber
                    val responseCardType = payResponse.cardType
                    val responseCardNo = payResponse.cardNo
                    val responseTransactionTime = payResponse.transactionTime
                    // The terminal's time string is parsed with the yyyyMMddHHmmss pattern for the
                    // server record.
                    val transactionEpochMs = TimezoneDateManager.parseMillis(responseTransactionTime, "yyyyMMddHHmmss")

                    // Get current currency from MoneyFormatter
                    val currentCurrency = MoneyFormatter.currency

                    val response = checkoutRepository.preOfflineCheckout(
                        amount = amount,
                        currency = currentCurrency,
                        externalPaymentId = responseGlobalUid,
                        externalPaymentId2 = responseHostReferenceNumber,
                        externalPaymentId3 = responseEcrReferenceNumber,
                        externalChannel = responseCardType,
                        paymentNo = responseCardNo,
                        paymentForm = "Card",
                        paymentChannel = paymentChannel?.enum ?: "",
                        paymentId = this@CheckoutViewModel.preCheckout?.preCheckoutRecordId ?: "",
                        shopId = shop?.shop_id ?: "",
                        deviceId = terminalSerialNumber,
                        deviceName = terminalName,
                        authCode = payResponse.authCode,
                        edcType = payResponse.edcType,
                        entryMethod = payResponse.entryMethod,
                        transactionTime = transactionEpochMs,
                        terminalID = payResponse.terminalID
                    )

                    if (response.isSuccess) {
                        val checkoutResponse = response.getOrThrow()

                        // The success tips keep all three terminal references; transactionNumber
                        // is the global uid that the tip adjustment uses later.
                        paymentSuccessTips = (
                            PaymentSuccessDialogTipsModel(
                                amount = amount,
                                payMethod = buildDisplayName("pax_store", "pax_store", "Card"),
                                payChannel = responseCardType,
                                terminalInvoiceNumber = "",
                                payTime = TimezoneDateManager.let {
                                    it.formatMillis(System.currentTimeMillis(), if (it.use12Hour) "yyyy-MM-dd hh:mm a" else "yyyy-MM-dd HH:mm")
                                },
                                transactionNumber = responseGlobalUid,
                                transactionNumber2 = responseHostReferenceNumber,
                                transactionNumber3 = responseEcrReferenceNumber,
                                isClosed = (checkoutResponse.is_order_closed ?: false)
                            )
                        )

                        // Without the seat dialog the completion dialog opens. With it, the
                        // tips-after-swipe preference (true when unset) decides between the
                        // swipe-card tips step, keyed by the global uid, and the completion
                        // dialog.
                        if (!seatDialogVisible) {
                            getPayStatusMessage().value = ""
                            getCheckoutCompleted().value = true
                        }
                        else {
                            getPayStatusMessage().value = ""

                            val tipsEnabled = AppCache.getBool(
                                paymentActivity,
                                "preference_key_tips_when_swipe_card",
                                defaultValue = true
                            )
                            if(tipsEnabled){
                                handlePaySuccess(responseGlobalUid)
                                setIsSwipeCardMode(true)
                            }
                            else {
                                getCheckoutCompleted().value = true
                            }
                        }
                    }
                    else {
                        response.exceptionOrNull()?.let { e -> handleResponseError(e) }
                    }

                } else {
                    paxPayResult.exceptionOrNull()?.let { e -> handleResponseError(e) }
                }
            }
        }
    }

    fun getInputText(): MutableState<String> {
        return inputText
    }

    fun refreshSplitPayables() {
        // For the no-split path. The first row is unpaid: totalAmount minus the amount already
        // paid for split_by_aa, totalAmount otherwise. Paid rows follow: one per pay record,
        // ordered by PayRecordSeatOrderComparator, for split_by_seats, or one row with the paid
        // sum otherwise. For example, totalAmount 1200 on an AA order with 400 paid gives rows of
        // 800 unpaid and 400 paid.
        payableItems.clear()

        val payableAmount = parentOrderDetail.getPayment()?.payable_amount ?: 0L

        // totalAmount is recomputed before the first row reads it.
        clearCheckoutState()
        updateAutoPrintFlag()

        // 初始可付数据
        var firstPayableAmount: Long
        if (parentOrderDetail.getPayment()?.checkout_method == "split_by_aa") {
            firstPayableAmount = totalAmount.value - payableAmount
        } else if (parentOrderDetail.getPayment()?.checkout_method == "split_by_seats") {
            firstPayableAmount = totalAmount.value
        } else {
            firstPayableAmount = totalAmount.value
        }
        payableItems.add(
            SplitOrderPayableListItemModel(
                amount = firstPayableAmount,
                isPaid = false,
            )
        )


        // 根据餐位开单逻辑，查已支付餐位订单信息，添加已支付餐位
        seatOrders.clear()
        // seatOrders then holds only paid seats built from the pay records.
        if (parentOrderDetail.getPayment()?.checkout_method == "split_by_seats") {
            // 填充已支付餐位单信息
            if (parentOrderDetail.getPayment() != null) {
                parentOrderDetail.getPayment()?.pay_records?.sortedWith(PayRecordSeatOrderComparator())
                    ?.forEach { record ->
                        payableItems.add(
                            SplitOrderPayableListItemModel(
                                amount = record.payable_amount ?: 0L,
                                isPaid = true,
                                seatNumber = record.seat_number,
                            )
                        )
                    }
            }

            // 填充餐位信息
            buildSeatOrders()?.let {
                seatOrders.addAll(it)
            }
        } else {
            // 其他接拆单方式，填充已付款记录
            if (payableAmount > 0) {
                payableItems.add(
                    SplitOrderPayableListItemModel(
                        amount = parentOrderDetail.getPayment()?.payable_amount ?: 0L,
                        isPaid = true,
                    )
                )
            }
        }
    }

    /**
     * 重新构建座位订单模型列表
     */
    fun rebuildSeatOrders() {
        // Dishes are grouped by seat_number in first-seen order; a null seat becomes an empty
        // seatNumber. Every unpaid seat gets the order's full unpaid package fee and a calculator
        // of its own.
        val seatDishesMap = mutableMapOf<String?, MutableList<CheckoutSplitDishesModel>>()
        getDishesForCalculation().forEach { dish ->
            val seatNo = dish.dishesItem?.seat_number
            seatDishesMap.getOrPut(seatNo) { mutableListOf() }.add(dish)
        }
        val seatOrderList = seatDishesMap.map { (seatNo, dishes) ->
            val unpaidPackageFee = parentOrderDetail.getPayment()?.unpaid_package_fee ?: 0L
            val temporaryCharges = mutableStateListOf<AdditionalChargeModel>().apply {
                // The first seat built takes all pending order-level temporary charges and empties
                // additionalCharges, so later seats start with none.
                if (additionalCharges.isNotEmpty()) {
                    addAll(additionalCharges)
                    additionalCharges.clear()
                }
            }
            val feeCalculator = if (hasPendingSplit) SplitBillFeeCalculator() else CheckoutSplitCalculator()
            feeCalculator.apply {
                setOrderDetail(parentOrderDetail!!)
                setDishes(dishes)
                setTaxIncluded(false)
                setDiscounted(discounted)
                setFeeRate(0.0)
                setAdditionalCosts(splitAdditionalCosts)
                setPackageFee(unpaidPackageFee)
                setTemporaryChargeFee(temporaryCharges.totalAmount())
                setSplitOrderType(splitOrderType.value)
            }
            SeatOrderModel(
                feeCalculator = feeCalculator,
                tableNumber = tableNumber.value,
                seatNumber = seatNo.orEmpty(),
                dishList = dishes,
                dishTaxName = feeCalculator.buildPayableResult().calcTaxModel?.getName(),
                dishTax = mutableStateOf(feeCalculator.buildPayableResult().calcTaxModel?.taxAmount ?: 0L),
                dishTaxList = mutableStateListOf<CalcTaxModel>().apply {
                    feeCalculator.buildPayableResult().calcTaxModelList?.forEach { it?.let(::add) }
                },
                serviceFee = mutableStateOf(feeCalculator.getServiceFeeCost()?.amount ?: 0L),
                packageFee = unpaidPackageFee,
                isSelectedPackageFee = mutableStateOf(true),
                unpaidAdditionalCostList = mutableStateListOf<CheckoutSplitAdditionalCostModel>().apply {
                    addAll(feeCalculator.buildAdditionalCosts(splitAdditionalCosts).map { cost ->
                        CheckoutSplitAdditionalCostModel(
                            name = cost.name,
                            amount = cost.amount,
                            tax = TaxModel(
                                amount = cost.tax?.amount,
                                name = cost.tax?.name,
                                rate = cost.tax?.rate
                            ),
                            describe = appendCalcRate(cost.name, cost.calMethod)
                        )
                    })
                },
                temporaryChargeList = temporaryCharges,
                payable = mutableStateOf(feeCalculator.buildPayableResult().payable),
                selectUserCoupon = mutableStateOf(null),
                selectUserCouponPrice  = mutableStateOf(0L),
                discountPrice = mutableStateOf(0L),
                roundEnable = mutableStateOf(false),
                roundDownPrice = mutableStateOf(0L),
                tipsAmount = mutableStateOf(0L),
                tipsType = "",
                tipsValue = "",
                isDishesInclusiveTax = discountApplied,
                productAmountWithoutTax = feeCalculator.getDishesSubtotal(),
                discountPriceName = mutableStateOf(feeCalculator.getCalcDiscountResult().getDiscountName(1.0)),
                serviceFeeName = mutableStateOf(
                    parentOrderDetail?.getPayment()?.unpaid_service_fee?.cal_method?.let {
                        noTaxServiceFeeLabel(it.value.toDouble())
                    } ?: StringUtils.getString(R.string.common_service_fee_no_tax)
                )
            )
        }.toMutableList()
        // Unpaid seats are sorted by seatNumber as text and paid seats from buildSeatOrders are
        // appended, so unpaid seats come before paid ones.
        seatOrders.clear()
        seatOrders.addAll(seatOrderList)
        if (seatOrders.size > 1) {
            seatOrders.sortWith(compareBy { it.seatNumber })
        }
        buildSeatOrders()?.let(seatOrders::addAll)
        refreshSeatPayables()
    }

    /**
     * 获取额外费用列表
     */

    fun getAdditionalCostList():List<CheckoutSplitAdditionalCostModel>{
        // Returns the live splitAdditionalCosts list.
        return splitAdditionalCosts
    }

    /**
     * Returns currentPayText.
     */
    fun getPaymentCode():String{
        return this.currentPayText
    }

    /**
     * 更新座位订单的待支付金额、税费等收费信息
     */
    fun updateUnpaidSeatFees(seatOrder: SeatOrderModel) {
        // Paid seat orders keep their pay-record values and are skipped, as are seat orders
        // without a calculator. The unpaid cost list and the tax list are cleared and refilled in
        // place, payable, service fee and tax follow the calculator, and all seat rows are
        // rebuilt.
        if (seatOrder.isPaid) return
        val feeCalculator = seatOrder.feeCalculator ?: return
        val unpaidItem = seatOrder.unpaidAdditionalCostList
        unpaidItem.clear()
        val newList = feeCalculator.buildAdditionalCosts(splitAdditionalCosts).map { cost ->
            CheckoutSplitAdditionalCostModel(
                name = cost.name,
                amount = cost.amount,
                tax = TaxModel(
                    amount = cost.tax?.amount,
                    name = cost.tax?.name,
                    rate = cost.tax?.rate
                ),
                describe = appendCalcRate(cost.name, cost.calMethod)
            )
        }
        unpaidItem.addAll(newList)
        feeCalculator.run {
            seatOrder.payable.value = buildPayableResult().payable
            seatOrder.serviceFee.value = getServiceFeeCost()?.amount ?: 0L
            seatOrder.dishTax.value = buildPayableResult().calcTaxModel?.taxAmount ?: 0L
            seatOrder.dishTaxList.apply {
                clear()
                buildPayableResult().calcTaxModelList?.forEach { it?.let(::add) }
            }
        }
        refreshSeatPayables()
    }

    /**
     * 打开特殊折扣设置页面
     */
    fun printDiscountSettings(activity: Activity) {
        // Nothing opens before setSpecialDiscountSettings has run; hasPendingSplit is passed as
        // isFeeV2.
        specialDiscountSettings?.let { settings ->
            CheckoutNavigator.navigateToSpecialDiscount(
                activity = activity,
                dishList = splitDishes,
                specialDiscountSettingList = settings,
                isFeeV2 = hasPendingSplit,
                isDishesInclusiveTax = discountApplied,
                isTaxDiscounted = discounted
            )
        }
    }

    /**
     * 获取是否包含税费
     */
    fun isTaxIncluded(): Boolean = aaSplitEnabled

    /**
     * 获取是否包含服务费
     */
    fun isServiceFeeIncluded(): Boolean = isDiscountApplied

    /**
     * 刷新分账支付列表
     */
    fun refreshSeatPayables() {
        // One row per seat order in list order. Paid rows show their stored payable; unpaid rows
        // combine payable and round-down through the seat's calculator.
        payableItems.clear()
        seatOrders.forEach { order ->
            val payable = if (order.isPaid) {
                order.payable.value.toLong()
            } else {
                order.feeCalculator!!.addRoundPrice(order.payable.value.toLong(), order.roundDownPrice.value.toLong())
            }
            payableItems.add(SplitOrderPayableListItemModel(payable, order.isPaid, order.seatNumber))
        }
    }

    /**
     * 更新在线支付信用卡手续费
     */
    fun updateCreditCardFee() {
        // A non-empty sub_charge rate outside AA puts a fresh credit card fee into the current
        // charge list, replacing any earlier one. Otherwise, including every AA split, an existing
        // credit card fee is removed.
        val selectedModel = selectedPayChannel.value
        val subCharge = selectedModel?.sub_charge
        val feeRatio = subCharge?.rate

        if (BoolUtils.isTrue(feeRatio?.isNotEmpty()) && splitOrderType.value != SplitOrderType.AA) {
            val sub = feeRatio ?: "0"
            // calculatePercentFee multiplies the rate by 100 and truncates: a rate of "2.5" is
            // sent as "250" and "2.555" as "255".
            val fee = calculatePercentFee(sub)

            val updatedCharges = ArrayList<AdditionalChargeModel>().apply {
                // Entries with enum "credit_card_fee" mark the fee, so reapplying replaces it
                // instead of adding a second one.
                addAll((if (splitOrderType.value == SplitOrderType.seat) getSeatOrder().temporaryChargeList else additionalCharges).filter { it.enum != "credit_card_fee" })
                add(
                    AdditionalChargeModel(
                        fee,
                        getCreditCardFeeName(selectedPayChannel.value!!),
                        "credit_card_fee",
                        true,
                        sub
                    )
                )
            }
            applyTemporaryCharges(AdditionalCharges(updatedCharges))
            return
        }

        // 移除信用卡手续费
        if (splitOrderType.value == SplitOrderType.seat) {
            // The removal already recomputes the seat's fee; the line after it sets the fee again
            // from the list.
            getSeatOrder().apply {
                val index = temporaryChargeList.indexOfFirst { it.enum == "credit_card_fee" }
                if (index >= 0) removeTemporaryCharge(this, index)
                feeCalculator?.setTemporaryChargeFee(getTemporaryChargeFee())
            }
        } else {
            val index = additionalCharges.indexOfFirst { it.enum == "credit_card_fee" }
            if (index >= 0) removeTemporaryCharge(null, index)
            // Resets the total to the remaining charges, which removeTemporaryCharge has already
            // applied.
            setTemporaryChargeTotal(additionalCharges.fold(0L) { acc, cur -> acc + cur.amount })
        }
    }


    /**
     * 获取信用卡手续费名称
     */
    fun getCreditCardFeeName(model: PhonePayChannelListModel): String {
        // The channel's sub_charge name when it has one, otherwise "Credit card fee".
        return if (BoolUtils.isTrue(model.sub_charge?.name?.isNotEmpty())) {
            model.sub_charge?.name ?: "Credit card fee"
        } else {
            "Credit card fee"
        }
    }

    /**
     * 获取是否开启信用卡手续费
     */
    fun isCreditCardFeeEnabled(): Boolean = creditCardFeeEnabled

    /**
     * 删除临时费用
     * @param position 需要删除的临时费用的索引
     */
    fun removeTemporaryCharge(position: Int){
        // An index out of range changes nothing. A copy goes into AdditionalCharges because
        // applyTemporaryCharges clears additionalCharges before adding the argument's items.
        if(additionalCharges.size > position){
            additionalCharges.removeAt(position)
            applyTemporaryCharges(AdditionalCharges(ArrayList(additionalCharges)))
        }
    }

    /**
     * 更新订单折扣
     */
    fun updateOrderDiscount() {
        viewModelScope.launch {
            messageFlow.emit("")
        }
    }

    /**
     * 获取座位订单
     */
    fun getSeatOrder(seatIndex: Int? = null): SeatOrderModel {
        // Without seatIndex the selected seat order; an index beyond seatOrders throws
        // IndexOutOfBoundsException.
        return seatIndex?.let { seatOrders[it] } ?: seatOrders[selectedItemIndex.value]
    }

    /**
     * Returns payableAmount, the amount still due for the current split.
     */
    fun getPayable():Long{
        return payableAmount.value
    }

    val isCheckout = mutableStateOf(false)
    val orderPaid = mutableStateOf(false)
    /**
     * Only recomputes totalAmount from the current calculator; callers run it after changing
     * dishes, charges, discount or split type.
     */
    fun clearCheckoutState() {
        totalAmount.value = getFeeCalculatorForSeat().buildPayableResult().payable
    }

    val labelText: MutableState<String> = mutableStateOf("")
    /**
     * Delegates to currentUser, so writing user updates that state.
     */
    var user: User? by currentUser

    fun applyTemporaryCharges(additionalCharges: AdditionalCharges) {
        // A seat split replaces the selected seat order's charges and recomputes its fee, payable
        // and rows. Every other case replaces additionalCharges and its total, then recomputes
        // totalAmount, rounding and balance; AA re-shares the open shares and the no-split path of
        // a seat order rebuilds its rows before the balance is updated again.
        val isSeatOrderFlow = parentOrderDetail.isSeatOrder()

        if (isSeatOrderFlow) {
            if (splitOrderType.value == SplitOrderType.seat) {
                val seatOrder = getSeatOrder()
                seatOrder.temporaryChargeList.clear()
                seatOrder.temporaryChargeList.addAll(additionalCharges.additionalCharges)
                seatOrder.feeCalculator?.setTemporaryChargeFee(seatOrder.getTemporaryChargeFee())
                refreshPayable()
                refreshState()
                updateUnpaidSeatFees(seatOrder)
                refreshState()
            } else if (splitOrderType.value == SplitOrderType.AA) {
                this.additionalCharges.clear()
                this.additionalCharges.addAll(additionalCharges.additionalCharges)
                // setTemporaryChargeTotal gets the sum of all charge amounts, e.g. charges of 300
                // and 200 pass 500; with no charges it passes 0.
                val totalCharges = this.additionalCharges.sumOf { it.amount }
                this.setTemporaryChargeTotal(totalCharges)
                clearCheckoutState()
                refreshPayable()
                refreshState()
                selectSplit(checkoutCount.value)
                refreshState()
            } else {
                this.additionalCharges.clear()
                this.additionalCharges.addAll(additionalCharges.additionalCharges)
                setTemporaryChargeTotal(this.additionalCharges.sumOf { it.amount })
                clearCheckoutState()
                refreshPayable()
                refreshState()
                refreshSplitPayables()
                refreshState()
            }

        } else {
            this.additionalCharges.clear()
            this.additionalCharges.addAll(additionalCharges.additionalCharges)
            setTemporaryChargeTotal(this.additionalCharges.sumOf { it.amount })
            clearCheckoutState()
            refreshPayable()
            refreshState()
        }
    }

    fun clearDiscountInput() {
        // Clears the chosen device, the device-list and rounding flags, and forgets checkoutJob.
        deviceIdentifier = ""
        currentDeviceId = ""
        discountEditing.value = false
        discountApplying.value = false
        checkoutJob = null
    }

    fun resetOrderDiscount() {
        // Clears the order-level discount and the discount result of the current calculator (the
        // selected seat's in seat mode), then emits null so the discount sheet clears too.
        aaDiscountPrice.value = 0
        discountRate = 0.0
        getFeeCalculatorForSeat().setCalcDiscountResult(null)
        viewModelScope.launch {
            messageFlow.emit(null)
        }
    }

    fun updateDiscountAmountText() {
        // Writes the payable back as keypad text without grouping: if formatAmount gave "1,234.56"
        // with a "," separator, the input becomes "1234.56".
        amountInput.value = MoneyFormatter.formatAmount(payableAmount.value).replace(MoneyFormatter.groupingSeparator.toString(), "")
    }

    fun getPaidDishesBySeat(seatNumber: String): List<CheckoutSplitDishesModel> {
        // Only confirmed or unconfirmed sub-orders count; from those, dishes with status paid and
        // this seat number are converted with hasPendingSplit.
        val mutableList = mutableStateListOf<CheckoutSplitDishesModel>()
        parentOrderDetail?.let { data ->
            data.sub_order_list?.forEach { subOrder ->
                if ((subOrder.status == "CONFIRMED" || subOrder.status == "UNCONFIRMED")) {
                    subOrder.dishes_item_info?.items?.forEach { dish ->
                        if (dish.status == "paid" && dish.seat_number == seatNumber) {
                            mutableList.add(
                                dish.toSplitDish(
                                    subOrder.id,
                                    hasPendingSplit,
                                )
                            )
                        }
                    }
                }
            }
        }
        return mutableList

    }

    fun getTotalSeatCount(): Int {
        // Open AA shares plus paid ones: 3 open and 1 paid give 4.
        return checkoutCount.value + paidAaCount.value
    }

    fun clearAdditionalCharges() {
        // Drops the order-level temporary charges and their total.
        additionalCharges.clear()
        setTemporaryChargeTotal(0L)
    }

    fun getFeeCalculatorForSeat(seatIndex: Int? = null): BaseFeeCalculator {
        // A seat split on a seat order, or a seatIndex inside seatOrders, gets that seat order's
        // calculator. Otherwise the shared calculator is refilled from the current order, dishes,
        // flags, discount rate, costs, package fee, charge total and split type on every call, so
        // state changes reach pricing on the next call.
        return if (parentOrderDetail.isSeatOrder() && splitOrderType.value == SplitOrderType.seat
            || seatIndex != null && seatOrders.size > seatIndex
        ) {
            getSeatOrder(seatIndex).feeCalculator!!
        } else {
            feeCalculator!!.apply {
                setOrderDetail(parentOrderDetail!!)
                setDishes(getDishesForCalculation())
                setCheckoutReset(isCheckoutReset)
                setDiscounted(discounted)
                setDiscountRate(discountRate)
                setAdditionalCosts(splitAdditionalCosts)
                setPackageFee(getPackageFee())
                setTemporaryChargeFee(temporaryChargeTotal.value)
                setSplitOrderType(splitOrderType.value)
            }
        }
    }

    fun getDishesForCalculation(): List<CheckoutSplitDishesModel> {
        // Equal dishes are merged as soon as any dish carries a special discount.
        return if (hasSpecialDiscount()) {
            splitDishes.mergeSameDishes()
        } else {
            splitDishes
        }
    }

    fun releaseResources() {

    }


    fun loadOrderCharges() {
        // Restores what an earlier AA checkout saved: the discount only when none is applied yet,
        // the temporary charges only when none are pending. Any exception is printed and ignored.
        try {
            // Restore the order's AA discount only when no discount is applied yet
            if (getFeeCalculatorForSeat().getCalcDiscountResult() == null) {
                parentOrderDetail?.fare?.aa_checkout_discount_info?.let { info ->
                if (info.discount_method == "fix_amount") {
                    applyDiscount(
                        info.discount_amount ?: 0,
                        info.discount_reason ?: "",
                        info.discount_reason_other ?: "",
                        0.0,
                        calcDiscountAmount(
                            "amount",
                            MoneyFormatter.formatAmount(info.discount_amount ?: 0)
                        ).also { it.discountType = "amount" }
                    )
                } else {
                    val result = calcDiscountAmount(
                        "percent",
                        ((info.discount_rate?.toDouble() ?: 0.0) * 100.0).toString()
                    )
                    val amount = result.getDiscount()
                    val discountRate = info.discount_rate?.toDouble() ?: 0.0
                    applyDiscount(
                        MoneyFormatter.parseAmount(MoneyFormatter.formatWithSymbol(amount)),
                        info.discount_reason ?: "",
                        info.discount_reason_other ?: "",
                        discountRate,
                        result.also {
                            it.discountType = "percent";it.discountRate = discountRate
                        })
                }
            }
            }
            if (additionalCharges.isEmpty()) {
                val items = parentOrderDetail?.fare?.temporary_charge_list?.map {
                    AdditionalChargeModel(
                        amount = it.amount,
                        name = it.name
                    )
                }.orEmpty()

                // An order without saved charges applies an empty list, which sets the total to 0.
                applyTemporaryCharges(AdditionalCharges(items))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun handleRoundDown() {
        // Toggles rounding. When not applied, it is applied as if chosen by hand; when applied, it
        // is removed only while payableAmount minus the round-down stays above 0, otherwise a
        // toast explains. The balance is updated afterwards. An AA split on a seat order changes
        // nothing.
        val isSeatOrder = parentOrderDetail.isSeatOrder()
        if (isSeatOrder) {
            if (splitOrderType.value == SplitOrderType.seat) {
                val seatOrder = getSeatOrder()
                if (!seatOrder.roundEnable.value) {
                    applyRounding(true)
                } else {
                    val canRound =
                        (payableAmount.value - seatOrder.roundDownPrice.value) > 0
                    if (canRound) {
                        applyRoundDown(true)
                    } else {
                        ToastUtils.showShort(R.string.round_down_return_fail_tips)
                    }
                }
                updateBalance(true)
                updateUnpaidSeatFees(seatOrder)
            } else if (splitOrderType.value == SplitOrderType.none) {
                if (!isBillSettled()) {
                    applyRounding(true)
                } else {
                    val canRound =
                        (payableAmount.value - roundDownPrice.value) > 0
                    if (canRound) {
                        applyRoundDown(true)
                    } else {
                        ToastUtils.showShort(R.string.round_down_return_fail_tips)
                    }
                }
                updateBalance(true)

            }
        } else {
            if (!isBillSettled()) {
                applyRounding(true)
            } else {
                val canRound =
                    (payableAmount.value - roundDownPrice.value) > 0
                if (canRound) {
                    applyRoundDown(true)
                } else {
                    ToastUtils.showShort(R.string.round_down_return_fail_tips)
                }
            }
            updateBalance(true)

        }
    }

    fun applyRoundDown(isManual: Boolean) {
        // A seat split clears the selected seat's rounding, the other cases the order-level value
        // and flag. With mode auto only a manual call clears it; an AA split on a seat order is
        // left alone.
        val isSeatOrder = parentOrderDetail.isSeatOrder()
        if (isSeatOrder) {
            if (splitOrderType.value == SplitOrderType.seat) {
                if (roundingSetting?.mode != "auto" || isManual) {

                    getSeatOrder().apply {
                        roundEnable.value = false
                        roundDownPrice.value = 0
                    }
                }
            } else if (splitOrderType.value == SplitOrderType.none) {
                if (roundingSetting?.mode != "auto" || isManual) {
                    setSplitVisible(false)
                    roundDownPrice.value = 0
                }
            }
        } else {
            if (roundingSetting?.mode != "auto" || isManual) {
                setSplitVisible(false)
                roundDownPrice.value = 0
            }
        }
    }

    fun isSplitBySeatCheckout(): Boolean {
        // True only without a split type, on an order that isSeatSplitCheckoutBySeat reports.
        return splitOrderType.value == SplitOrderType.none && parentOrderDetail.isSeatSplitCheckoutBySeat()
    }

    /**
     * Default device stored by loadGhlWanDeviceList.
     */
    var defaultDeviceId: String = ""
    private val selectedSeat = mutableStateOf(0)

    private var packageFeeEditing by mutableStateOf(false)
    private var couponEditing by mutableStateOf(false)
    private var seatPickerVisible by mutableStateOf(false)
    private var mergeDialogVisible by mutableStateOf(false)

    // When set, the package fee is taken from cachedPackageFee instead of the order detail
    private var usePackageFeeCache = false
    private var isSalePriceInclusiveTax: Boolean = false
    val orderDetail: PhoneParentOrderDetailModel?
        get() = parentOrderDetail
    var preCheckoutModel: PreCheckoutModel? = null
    private var feeV2Enabled = false
    /**
     * is_order_closed of the last payment; checkoutSuccessConfirmDialogOnConfirm leaves the screen
     * when it is true.
     */
    private var closeAfterPay = false
    /**
     * One device payment at a time: ghlWanPayCheckout cancels the earlier job first.
     */
    private var ghlWanPayJob: Job? = null
    private var currentSplitPaymentInfo: CheckoutSplitPaymentInfoModel? = null

    val checkoutResultVisible = mutableStateOf(false)
    private val tableNum = mutableStateOf("")
    private val originalAmount = mutableStateOf(0L)
    val actualPayAmount: MutableState<Long> = mutableStateOf(0L)
    private val receivedAmount = mutableStateOf(0L)
    /**
     * Reset to 0 by getOrderDetail and subtracted by getRemainingAmount outside seat splits.
     */
    private var splitPaidAmount: MutableState<Long> = mutableStateOf(0L)
    private val showLoading = mutableStateOf(false)

    private fun resetPayState() {
        // Clears discountApplying after a failed device payment.
        getRoundingApplied().value = false
    }

    private fun clearRefreshState() {
        isRefreshing.value = false
    }

    /** Prices the loaded dishes and works out what is still to pay. */
    private fun updatePaymentState() {
        clearCheckoutState()
        updateBalance()
    }

    fun ghlWanPayCheckout(deviceId: String, context: Context) {
        ghlWanPayJob?.cancel()
        // preCheckout is preferred, then preCheckoutModel, then an empty model, and the first
        // recorded split payment gives the channel. A closed order or a synchronous result shows
        // success; otherwise the payment record is polled. Failures clear discountApplying.
        ghlWanPayJob = viewModelScope.launch {
            deviceIdentifier = deviceId
            getSubmitting().value = false
            getRoundingApplied().value = true
            val payChannel = findPayChannel(
                splitPaymentInfos.first().value.enum,
                splitPaymentInfos.first().value.method_enum
            )
            checkoutRepository.offlinePayCheckout(
                deviceId = deviceId,
                preCheckoutModel = preCheckout ?: preCheckoutModel ?: PreCheckoutModel(),
                paymentChannel = payChannel?.enum ?: "",
                paymentMethod = payChannel?.method_enum ?: "",
                shopId = shop?.shop_id ?: "",
                isLastCheckout = true
            ).onSuccess { result ->
                if (result.is_order_closed.orFalse()) {
                    showPaymentSuccess(result)
                    payStatusMessage.value = ""
                } else if (result.is_sync) {
                    showPaymentSuccess(result)
                    payStatusMessage.value = ""
                } else {
                    pollGetAsyncOfflinePayResult(result.payment_record_id ?: "")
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
            // A retry first clears the refreshing flag.
            if (isRetry) {
                clearRefreshState()
            }
            ghlWanPayCheckout(deviceId, activity)
        }
    }

    fun splitNextDiner() {
        // Opens one more AA share while seats stay below the diner count. For example, 4 diners
        // with 1 paid and 2 open become 3 open, retryCount 4, and the unpaid amount is shared 3
        // ways.
        if (canSplitMoreDiners()) {
            hasPendingSplit = true
            clearCheckoutState()
            checkoutCount.value = checkoutCount.value + 1
            retryCount = getTotalSeatCount()
            selectSplit(checkoutCount.value)
            updateDiscountAmountText()
            updateAutoPrintFlag()
        }
    }

    suspend fun getOrderDetail(orderId: String) {
        // On success a new calculator replaces the old one together with its stored discount
        // result. An order that is not UNPAID only emits checkout_finish, and the return leaves
        // getOrderDetail with the new detail already stored. Otherwise payments, costs and dishes
        // are reset from the order and the totals recomputed; a seat order also takes the split
        // type of its earlier checkout. A failed request changes nothing here.
        orderRepository.getParentOrderDetail(orderId, shop?.shop_id ?: "").onSuccess { model ->
            feeV2Enabled = model.isFeeV2()
            feeCalculator = if (feeV2Enabled) SplitBillFeeCalculator() else CheckoutSplitCalculator()
            parentOrderDetail = model
            discounted = if (feeV2Enabled) {
                model.getPayment()?.unpaid_taxes?.firstOrNull()?.is_discounted.orFalse()
            } else {
                model.getPayment()?.unpaid_dishes_taxes?.firstOrNull()?.is_discounted.orFalse()
            }
            isSalePriceInclusiveTax = model.fare?.is_sale_price_inclusive_tax.orFalse()
            if (model.status != "UNPAID") {
                checkoutFinishEventFlow.value = EventModel<String>("checkout_finish")
                return
            }
            payableAmount.value = model.getPayment()?.payable_amount ?: 0L
            splitPaidAmount.value = 0L
            receivedAmount.value = 0L
            resetSplitState()
            // totalAmount is computed here with the old dish lists; updatePaymentState below
            // repeats it with the new ones.
            clearCheckoutState()
            tableNum.value = model.table?.table_num ?: ""
            splitAdditionalCosts.clear()
            splitAdditionalCosts.addAll(model.toSplitAdditionalCosts())
            splitDishes.clear()
            splitDishes.addAll(model.toSplitDishes())
            currentSplitPaymentInfo = null
            cachedPackageFee = getPackageFee()
            updateDiscountAmountText()
            updatePaymentState()
            updateAutoPrintFlag()
            clearRefreshState()
            if (model.isSeatOrder()) {
                applyOrderDetail(model)
            }
        }
    }

    fun calcDiscountAmount(discountType: String, discountValue: String): CalcDiscountAmountResult {
        // Discount of the given type and value on the current calculator, using the inclusive-tax
        // flag.
        return getFeeCalculatorForSeat().calcOrderDiscount(discountType, discountValue, isSalePriceInclusiveTax)
    }

    private suspend fun handleCheckoutFail() {
        // Emits the refresh event on OrderEventBus, then marks loadState as Error.
        OrderEventBus.emitRefresh()
        loadState.value = LoadState.Error
    }

    fun getTotalAmount(): Long {
        // Adjusted total from the current calculator.
        return getFeeCalculatorForSeat().getAdjustedTotal()
    }

    fun onPaySuccess(autoClose: Boolean, hasChange: Boolean, changeAmount: Long) {
        // A cash payment or any change clears the order discount.
        if (hasChange || changeAmount > 0L) {
            resetOrderDiscount()
        }
        closeAfterPay = autoClose
        // The result dialog appears when the checkout receipt is not printed by itself (either
        // flag) or change is due. Otherwise the cash box opens and the checkout moves on directly.
        if (checkoutAutoPrintClosed.value || aaSplitVisible.value || changeAmount > 0L) {
            checkoutResultVisible.value = true
        } else {
            openCashBox()
            checkoutSuccessConfirmDialogOnConfirm()
        }
    }

    fun getPackageFee(): Long {
        // The cached fee is used only while usePackageFeeCache is set; otherwise the order
        // payment's unpaid package fee, 0 when absent.
        return if (usePackageFeeCache) {
            cachedPackageFee
        } else {
            orderDetail.getPayment()?.unpaid_package_fee ?: 0L
        }
    }

    // Both arguments blank means no channel is selected
    private fun findPayChannel(paymentChannel: String?, methodEnum: String?): PhonePayChannelListModel? {
        if (paymentChannel.isNullOrBlank() && methodEnum.isNullOrBlank()) {
            return null
        }
        // A channel matches when both getPaymentChannel and method_enum are equal; null when none
        // does.
        return payChannels.firstOrNull {
            it.getPaymentChannel() == paymentChannel && it.method_enum == methodEnum
        }
    }

    fun getRemainingAmount(feeCalculator: BaseFeeCalculator): Long {
        // A seat split returns the seat's payable; every other case subtracts splitPaidAmount.
        return if (orderDetail.isSeatOrder()) {
            if (splitOrderType.value == SplitOrderType.seat) {
                feeCalculator.buildPayableResult().payable
            } else {
                feeCalculator.buildPayableResult().payable - splitPaidAmount.value
            }
        } else {
            feeCalculator.buildPayableResult().payable - splitPaidAmount.value
        }
    }

    fun handleResponseError(e: Throwable) {
        // Every error clears the status text and the listed dish names, and except for a fee
        // difference the latest split payment is undone. The exception type chooses the message; a
        // fee difference only sets feeDifferenceText and a closed shift sends
        // checkout_start_shift. The Pax check comes before the generic CommonApiException one, and
        // only PaxException supplies its own msg.
        statusMessage.value = ""
        appliedCouponCodes.clear()
        if (e !is FeeDifferenceException) {
            recalculateSplitState()
        }
        if (
            e is CheckoutSplitResponseDishesErrorException
        ) {
            e.errorDishesItems?.let { appliedCouponCodes.addAll(it.map { item -> item.spu_name }) }
            errorMessage.value = StringUtils.getString(R.string.checkout_dishes_paid)
        } else if (
            e is OrderStatusAbnormalException
        ) {
            errorMessage.value = StringUtils.getString(R.string.checkout_order_paid)
        } else if (
            e is NotSupportPaymentMethodException
        ) {
            errorMessage.value = StringUtils.getString(R.string.ghl_pay_currency_not_supported_tips)
        } else if (
            e is PaymentFailedException
        ) {
            errorMessage.value = e.reason ?: StringUtils.getString(R.string.ghl_pay_payment_failed)
        } else if (
            e is FeeDifferenceException
        ) {
            feeDifferenceText.value = MoneyFormatter.formatAmount(e.backendReceiveAmount)
        } else if (
            e is ShiftIsNotOpenException
        ) {
            viewModelScope.launch {
                eventFlow.value = EventModel<String>("checkout_start_shift")
            }
        } else if (
            e is PaxNoTerminalException || e is PaxInitException || e is PaxAuthorizationException || e is PaxException
        ) {
            errorMessage.value = (e as? PaxException)?.msg ?: StringUtils.getString(R.string.ghl_pay_payment_failed)
        } else if (
            e is CommonApiException && !e.msg.isNullOrBlank()
        ) {
            errorMessage.value = e.msg!!
        } else {
            errorMessage.value = StringUtils.getString(R.string.ghl_pay_payment_failed)
        }
    }

    fun updateSplitIndex(
        index: Int,
        resetFee: Boolean,
    ) {
        // Selecting a row: recorded payments go only when resetFee is true, and the credit card
        // fee is reapplied for the new selection before totals and balance are recomputed.
        if (resetFee) {
            resetSplitState()
        }
        selectedItemIndex.value = index
        updateCreditCardFee()
        clearCheckoutState()
        updateBalance()
    }

    override fun onCreate(owner: LifecycleOwner) {
        // The launcher needs the owner; its results are handled in viewModelScope on
        // Dispatchers.Default.
        super.onCreate(owner)
        deJaVooHandle =
            DeJaVooPaymentLauncher.create(owner) { success, result ->
                viewModelScope.launch(Dispatchers.Default) {
                    handleDeJaVooResult(success, result)
                }
            }
    }

    fun getSeatFee(seatIndex: Int?): Long {
        // The shared calculator applies outside seat splits when seatIndex is missing or out of
        // range; otherwise that seat's calculator, 0 when it has none. feeBaseAmount is the base
        // in both cases.
        return if (splitOrderType.value != SplitOrderType.seat && (seatIndex == null || seatOrders.size <= seatIndex)) {
            getFeeCalculatorForSeat().calculateFee(feeBaseAmount.value)
        } else {
            getSeatOrder(seatIndex).feeCalculator?.calculateFee(feeBaseAmount.value) ?: 0L
        }
    }

    fun getSplitAmount(): Long {
        // AA returns the selected share's amount, resetting an index past the list to 0. Other
        // modes take the seat's or order's payable with the round-down added when isBillSettled;
        // on a seat order without a split type whose earlier checkout was AA, the amount already
        // paid is subtracted. For example, totalAmount 1200 with 400 paid gives 800.
        return if (splitOrderType.value == SplitOrderType.AA) {
            val size = payableItems.size
            if (size > selectedItemIndex.value) {
                payableItems[selectedItemIndex.value].amount
            } else {
                selectedItemIndex.value = 0
                payableItems[0].amount
            }
        } else {
            val roundDownPrice =
                if (splitOrderType.value == SplitOrderType.seat) getSeatOrder().roundDownPrice.value else roundDownPrice.value
            (
                getFeeCalculatorForSeat().addRoundPrice(
                    if (splitOrderType.value == SplitOrderType.seat) getSeatOrder().payable.value else totalAmount.value,
                    if (isBillSettled()) roundDownPrice else 0L,
                ) -
                    (
                        if (parentOrderDetail?.isSeatSplitCheckoutByAA == true) {
                            parentOrderDetail.getPayment()?.payable_amount ?: 0L
                        } else {
                            0L
                        }
                    ) *
                    (if (parentOrderDetail.isSeatOrder && splitOrderType.value == SplitOrderType.none) 1 else 0)
            )
        }
    }

    fun hasSpecialDiscount() = splitDishes.any { it.special_discount != null }

    /**
     * Returns the live list of recorded split payments.
     */
    fun getSplitPaymentInfos() = splitPaymentInfos

    fun hideOfflinePaySuccessDialog(openPrintTicket: Boolean) {
        // Closes the dialog, prints the checkout order when asked, and reloads the order.
        isPayDialogShown.value = false
        viewModelScope.launch {
            refreshPaymentState(openPrintTicket)
        }
    }

    private suspend fun refreshPaymentState(openPrintTicket: Boolean) {
        if (openPrintTicket) printCheckoutOrder()
        getOrderDetail(orderDetail?.id ?: "")
    }

    fun setCheckoutEnabled(enabled: Boolean) {
        canPay.value = enabled
    }

    fun calculateDiscount(
        discountType: String,
        calculatorValue: String,
        decimalPosition: Int?,
    ): Long {
        return SpecialDiscountHelper.calculateDiscountAmount(
            discountType,
            calculatorValue,
            decimalPosition,
            CurrencySetting(MoneyFormatter.decimalPlaces, MoneyFormatter.decimalSeparator),
            getSplitAmount(),
        )
    }

    fun getPayChannels() = payChannels

    var shiftEnabled = false
        private set
    val cashDrawerVisible = mutableStateOf(false)

    fun setShiftEnabled(enabled: Boolean) {
        shiftEnabled = enabled
    }

    private suspend fun onInitDataLoaded() {
        // Print settings first, since updateAutoPrintFlag reads the flags they set.
        initPrintSetting()
        updateAutoPrintFlag()
    }

    fun initData(orderId: String) {
        // Local user, shop operating settings, shop info, payment settings, then the order; each
        // async is awaited at once, so the steps run in that order. Without a local user nothing
        // is fetched, and the page ends in Error unless an order was loaded before.
        viewModelScope.launch {
            pageLoadState.value = LoadState.Loading
            val userInfo = userRepository.getUserInfoFromLocal()
            setCurrentUser(userInfo?.user)
            val shopSetting = shopRepository.getShopOperateSettingCache()
            if (shopSetting != null) {
                setShiftEnabled(shopSetting.shift_feature_status == "activated")
                isPrinterConnected = shopSetting.feature_setting?.printer ?: false
                // Needs both the user's cash drawer permission and the shop's cash drawer feature.
                cashDrawerVisible.value =
                    currentUser.value?.permissions?.contains("cash_drawer_manage") == true &&
                        shopSetting.feature_setting?.cash_drawer == true
            }
            currentUser.value?.let { user ->
                shopRepository.getShopInfoById(user.shopId, user.supplierId).onSuccess { shop = it }
                async { paymentSettingsLoadCoroutine(this@CheckoutViewModel, user) }.await()
                async { getOrderDetail(orderId) }.await()
            }
            onInitDataLoaded()
            if (parentOrderDetail != null) {
                pageLoadState.value = LoadState.Completed
            } else {
                pageLoadState.value = LoadState.Error
            }
        }
    }

    fun setTipsEnabled(b: Boolean) {
        // Writes dishTaxEnabled.
        dishTaxEnabled.value = b
    }

    fun getPaymentSuccessDialogTips(): PaymentSuccessDialogTipsModel? {
        return paymentSuccessTips
    }

    /**
     * Cleared by handleResponseError.
     */
    private val statusMessage: MutableState<String> = mutableStateOf("")
    private val offlinePaySuccessDialogVisible: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Base amount given to calculateFee in getSeatFee.
     */
    private var feeBaseAmount: MutableState<Long> = mutableStateOf(0L)
    private var roundDownAmount: MutableState<Long> = mutableStateOf(0L)

    private var isPrinterConnected = false

    private lateinit var discountAmountText: MutableState<String>
    /**
     * Progress text of the device, DeJaVoo tips and Pax tips flows; separate from errorMessage.
     */
    internal val payStatusMessage = mutableStateOf("")
    private val isSwipeCardMode = mutableStateOf(false)

    /**
     * Tip options: both tip flows parse the entry at the chosen index as a percent with
     * BigDecimal, so each entry has to be numeric.
     */
    internal val seatNumbers: SnapshotStateList<String> = mutableStateListOf()

    // =========================================================
    // Initialization logic
    // =========================================================
    suspend fun initPrintSetting() {
        // Looks up the shop's auto print setting for its service method and reads the checkout
        // conditions; aaSplitVisible then takes the cloud printer's close-checkout flag.
        val commonSettingModel = shopRepository.getShopSettingCache()
        val shop_id = shop?.shop_id ?: ""
        val service_method = commonSettingModel?.setting?.service_method ?: ""
        val printSettingModel = AutoPrinterHelper.getAutoPrintSetting(shop_id, service_method)
        val targetConditions = printSettingModel?.auto_print_conditions?.filter { it.name == "checkout" }
        // checkoutAutoPrintClosed is only ever set to true here, never back to false, so a value
        // from an earlier call stays.
        targetConditions?.forEach {
            it.print_receipts.forEach { targetReceipt ->
                if (targetReceipt.name == "checkout" && !targetReceipt.is_open) {
                    checkoutAutoPrintClosed.value = true
                }
            }
        }
        val isCloseAutoPrintCheckout = cloudPrinterRepository.getCloudIsCloseAutoPrintCheckout(shop?.shop_id ?: "")
        aaSplitVisible.value = isCloseAutoPrintCheckout
    }

    /** Checkout receipts print by themselves unless the shop closed auto print for checkout. */
    fun updateAutoPrintFlag() {
        autoPrintFlag = !checkoutAutoPrintClosed.value && !aaSplitVisible.value
    }

    fun updateBalance(resetSeat: Boolean = true) {
        // A resetSeat of false clears the order discount first, except in AA.
        if (splitOrderType.value != SplitOrderType.AA && !resetSeat) {
            this.resetOrderDiscount()
        }
        val totalSplit = getSplitAmount()
        // Negative means more was paid than this split: for a split of 1000 with 1200 paid,
        // changeDue becomes 200 and payableAmount 0. The two values are never both non-zero.
        val remaining = totalSplit - paidAmount.value
        if (remaining < 0) {
            changeDue.value = abs(remaining)
            payableAmount.value = 0
        } else {
            payableAmount.value = remaining
            changeDue.value = 0
        }
        updateDiscountAmountText()
    }

    fun applyOrderDetail(orderDetail: PhoneParentOrderDetailModel) {
        // Diner count defaults to 1. The split type follows the earlier checkout_method; AA also
        // counts the paid records and restores the saved discount and charges before switching.
        // Without a payment the split type stays as it is.
        seatCount.value = orderDetail.quantity?.number_of_diners ?: 1
        val payment = orderDetail.getPayment()
        if (payment != null) {
            val checkoutMethod = payment.checkout_method
            val orderType = when (checkoutMethod) {
                "split_by_aa" -> SplitOrderType.AA
                "split_by_seats" -> SplitOrderType.seat
                else -> SplitOrderType.none
            }
            if (orderType == SplitOrderType.AA) {
                paidAaCount.value = payment.pay_records?.size ?: 0
                loadOrderCharges()
            }
            changeSplitOrderType(orderType)
        }
    }

    fun setDiscountPermissionDenied(nextState: Boolean) {
        discountPermissionDenied.value = nextState
    }

    fun isBillSettled(): Boolean {
        return isBillSettled.value
    }

    fun inputDeJaVooTipsWhenSwipeCard(
        index: Int,
        percentSaveAmount: Long,
    ) {
        viewModelScope.launch {
            // A percentSaveAmount of -1 or less means a percent option: the entry at index becomes
            // a tip on the pre-checkout amount. The launcher receives base and tip as formatted
            // amounts plus the pre-checkout record id.
            payStatusMessage.value = StringUtils.getString(R.string.ghl_pay_awaiting_payment)
            var percentSaveAmount = percentSaveAmount
            if (percentSaveAmount <= -1) {
                percentSaveAmount = calcTipsAmount(
                    "percent",
                    CalcFeeUtils.times(BigDecimal(seatNumbers[index]), BigDecimal.valueOf(100L)).toString(),
                    preCheckoutModel?.amount
                )
            }
            deJaVooHandle?.adjustTip(
                MoneyFormatter.formatAmount(preCheckoutModel?.amount ?: 0),
                MoneyFormatter.formatAmount(percentSaveAmount),
                preCheckoutModel?.preCheckoutRecordId ?: "",
                DeJaVooTipsLauncher(this@CheckoutViewModel, percentSaveAmount),
                ClearInputStateAction(this@CheckoutViewModel)
            )
        }
    }


    fun setIsSwipeCardMode(value: Boolean) {
        isSwipeCardMode.value = value
    }

    fun calculatePercentFee(subChargeRatio: String): Long {
        // Percent fee on the dishes subtotal: the ratio is multiplied by 100 and truncated, then
        // passed as a percent value, so "2.5" becomes "250" in the convention calcTipsAmount
        // describes.
        val orderAmount = getFeeCalculatorForSeat().getDishesSubtotal()
        return CalcFeeUtils.calculateFee(
            "percent",
            CalcFeeUtils.times(BigDecimal(subChargeRatio), BigDecimal.valueOf(100L)).toLong().toString(),
            currencySetting = CurrencySetting(MoneyFormatter.decimalPlaces, MoneyFormatter.decimalSeparator),
            orderAmount = orderAmount
        )
    }

    fun getRoundDownPriceState(): MutableState<Long> {
        return roundDownPrice
    }

    // =========================================================
    // Split order logic
    // =========================================================
    /**
     * Rebuild splittable dish list and reset split state
     */
    fun setSplitDishes(dishList: List<CheckoutSplitDishesModel>) {
        baseAmount.value = dishList.sumDiscountAmount(discountApplied)
        // baseAmount is the discount sum of the new list. Zero or less merges equal dishes and
        // clears each special_discount; otherwise the list is kept as given. Discounts and
        // payments are cleared and the totals recomputed.
        resetSplitState()
        resetOrderDiscount()
        splitDishes.clear()
        if (baseAmount.value <= 0) {
            val mergedDishes = dishList.mergeSameDishes()
            splitDishes.addAll(mergedDishes)
            for (splitDish in splitDishes) {
                splitDish.special_discount = null
            }
        } else {
            splitDishes.addAll(dishList)
        }
        clearCheckoutState()
        refreshState()
        updateAutoPrintFlag()
    }

    fun canSplitMoreDiners(): Boolean {
        // Seats already counted must stay below the diner count: 3 of 4 allows one more, 4 of 4
        // none.
        return getTotalSeatCount() < seatCount.value
    }

    fun getPreviousSeatNumber(): Int? {
        // Index of the seat before the selected one in seat-by-seat checkout without a split type;
        // null at index 0 or in other modes.
        return if (isSplitBySeatCheckout() && selectedItemIndex.value > 0) selectedItemIndex.value - 1 else null
    }

    fun appendInput(input: String) {
        // KeypadInput decides how the key changes the amount text.
        amountInput.value = KeypadInput.append(
            amountInput.value,
            input
        )
    }

    fun setSpecialDiscountSettings(specialDiscountSettings: List<SpecialDiscountSettingModel>) {
        this.specialDiscountSettings = specialDiscountSettings
    }

    fun hasExtraAaPayer(): Boolean {
        // Equivalent to checkoutCount above 1.
        return getTotalSeatCount() > (paidAaCount.value + 1)
    }

    fun getSeatOrders(): SnapshotStateList<SeatOrderModel> {
        return seatOrders
    }

    fun setIsDeJaVooSwipeCardMode(value: Boolean) {
        deJaVooSwipeCardMode.value = value
    }

    // 选中的支付渠道
    var channelList: MutableState<PhonePayChannelListModel> = mutableStateOf(PhonePayChannelListModel(is_open = false, name = ""))

    // 待付金额 以最小单位分（cent）表示
    val pendingAmount = mutableStateOf(0L)

    // 多余的金额（找零）
    val extraPaymentAmount = mutableStateOf(0L)

    /**
     * Added to the recorded payments when recalculateSplitState works out the pending amount.
     */
    val previousPaidAmount = mutableStateOf(0L)

    var isBilledSplit by mutableStateOf(false)

    private var isNeedPrintCheckoutBill by mutableStateOf(false)

    /**
     * True while any split payment is recorded.
     */
    private var isSplitPanelVisible by mutableStateOf(false)

    /** Tip on what was paid: a percent value is in hundredths of a percent ("1500" is 15%). */
    private fun calcTipsAmount(type: String, value: String, paidAmount: Long? = preCheckout?.amount): Long = CalcFeeUtils.calculateFee(
        type, value, CurrencySetting(MoneyFormatter.decimalPlaces, MoneyFormatter.decimalSeparator),
        orderAmount = paidAmount ?: payableAmount.value,
    )

    // 刷卡后输入小费：先刷新订单详情，再通过PAX终端收取小费并提交
    fun inputTipsWhenSwipeCard(activity: Activity, index: Int, tipsAmount: Long) {
        // Swipe-card mode ends at once. A tipsAmount above -1, including 0, is used as typed;
        // otherwise the percent option at index is applied to the pre-checkout amount. Each path
        // reloads the order for the checkout_record_id of its first tip entry, adjusts the
        // terminal transaction, then records the tip; after that the status text is cleared and
        // the completion dialog opens.
        viewModelScope.launch {
            setIsSwipeCardMode(false)
            payStatusMessage.value = StringUtils.getString(R.string.ghl_pay_awaiting_payment)
            if (tipsAmount > -1L) {
                orderRepository.getParentOrderDetail(parentOrderDetail?.id ?: "", shop?.shop_id ?: "")
                    .onSuccess { detail ->
                        paxTransactionAdjust(activity, paymentSuccessTips?.transactionNumber ?: "", tipsAmount.toString())
                            .onSuccess {
                                checkoutRepository.orderTipsUpdate(
                                    tipsAmount,
                                    detail.tips?.tips_list?.firstOrNull()?.checkout_record_id ?: "",
                                    "pax_store",
                                    shop?.shop_id ?: "",
                                    paymentSuccessTips?.transactionNumber ?: ""
                                ).onFailure { ToastUtils.showShort(R.string.common_fail) }
                            }
                            .onFailure { e ->
                                if (e is PaxException) {
                                    ToastUtils.showShort(e.msg ?: StringUtils.getString(R.string.common_fail))
                                } else {
                                    ToastUtils.showShort(R.string.common_fail)
                                }
                            }
                    }
            } else {
                // 按选中的百分比计算小费金额
                val amount = calcTipsAmount(
                    "percent",
                    CalcFeeUtils.times(
                        BigDecimal(seatNumbers[index]),
                        100L.toBigDecimal()
                    ).toString()
                )
                orderRepository.getParentOrderDetail(parentOrderDetail?.id ?: "", shop?.shop_id ?: "")
                    .onSuccess { detail ->
                        paxTransactionAdjust(activity, paymentSuccessTips?.transactionNumber ?: "", amount.toString())
                            .onSuccess {
                                checkoutRepository.orderTipsUpdate(
                                    amount,
                                    detail.tips?.tips_list?.firstOrNull()?.checkout_record_id ?: "",
                                    "pax_store",
                                    shop?.shop_id ?: "",
                                    paymentSuccessTips?.transactionNumber ?: ""
                                ).onFailure { ToastUtils.showShort(R.string.common_fail) }
                            }
                            .onFailure { e ->
                                if (e is PaxException) {
                                    ToastUtils.showShort(e.msg ?: StringUtils.getString(R.string.common_fail))
                                } else {
                                    ToastUtils.showShort(R.string.common_fail)
                                }
                            }
                    }
            }
            payStatusMessage.value = ""
            getCheckoutCompleted().value = true
        }
    }

    fun changeSplitOrderType(splitOrderType: SplitOrderType) {
        // 每次切换时都要重置几个值
        // 1. 重置当前选择的seat为0
        resetSplitState()
        selectedItemIndex.value = 0
        this.splitOrderType.value = splitOrderType
        // AA rebuilds the shares and selects the first; seat rebuilds the seat orders and selects
        // the first; no split reapplies the credit card fee and rebuilds the no-split rows.
        when (splitOrderType) {
            SplitOrderType.AA -> {
                val orderSplitNum =
                    if (!isProcessing) {
                        seatCount.value
                    } else {
                        retryCount
                    }
                // The AA share count excludes seats counted in paidAaCount. For example, 4 diners
                // with 1 in paidAaCount split 3 ways. While isProcessing is set, retryCount
                // replaces seatCount.
                val num = orderSplitNum - paidAaCount.value
                checkoutCount.value = num
                updateAASplitPayableList(num, true)
                // 2. AA下切换了分单
                updateSplitIndex(0, false)
            }

            SplitOrderType.seat -> {
                // 重新构建seatOrders
                isProcessing = false
                rebuildSeatOrders()
                updateSplitIndex(0, false)
            }

            else -> { // SplitOrderType.none
                isProcessing = false
                updateCreditCardFee()
                refreshSplitPayables()
            }
        }
    }

    // 撤销最近一次添加的分单支付后重新计算各金额
    fun recalculateSplitState() {
        // canPay is cleared in every case, and without a stored last payment nothing else changes.
        // Its amount is taken off the matching entry, which is removed when nothing stays above 0;
        // then the recorded total, the pending amount and the overpay are worked out.
        canPay.value = false
        val currentSplitInfo = splitPaymentInfo ?: return
        splitPaymentInfo = null
        extraPaymentAmount.value = 0L

        // 根据当前操作的支付方式，更新 splitPaymentInfos 中的对应项
        val currentSplitItem = splitPaymentInfos.find { item -> item.value.enum == currentSplitInfo.enum && item.value.method_enum == currentSplitInfo.method_enum }

        if (currentSplitItem != null) {
            val totalAmount = currentSplitItem.value.amount ?: 0L
            val splitAmount = currentSplitInfo.amount ?: 0L
            val newTotalAmount = totalAmount - splitAmount

            if (newTotalAmount > 0) {
                // 更新当前累计支付金额
                currentSplitItem.value = CheckoutSplitPaymentInfoModel(
                    newTotalAmount,
                    currentSplitInfo.enum,
                    currentSplitInfo.enum,
                    currentSplitInfo.method_enum
                )
            } else {
                splitPaymentInfos.remove(currentSplitItem)
            }
        }

        // 更新各支付方式已付金额总和
        paidAmount.value = splitPaymentInfos.fold(0L) { acc, s -> acc + (s.value.amount ?: 0L) }

        // Counted: recorded payments, previousPaidAmount and, on a seat order without a split
        // type, what the order has already paid.
        var valueToUse = paidAmount.value + previousPaidAmount.value

        if (parentOrderDetail.isSeatOrder() && splitOrderType.value == SplitOrderType.none) {
            valueToUse += (parentOrderDetail.getPayment()?.payable_amount ?: 0L)
        }

        val remainingAmount = if (splitOrderType.value == SplitOrderType.seat) {
            getSeatOrder().roundDownPrice.value
        } else {
            roundDownPrice.value
        }

        // Target: payableAmount plus the round-down when it applies. With a target of 1000, 600
        // counted leaves 400 pending; 1200 counted leaves 0 pending and 200 as extraPaymentAmount.
        var target = payableAmount.value
        if (isBillSettled()) {
            target += remainingAmount
        }

        // 计算待付金额，多付的部分记为找零
        pendingAmount.value = if (valueToUse < target) {
            target - valueToUse
        } else {
            extraPaymentAmount.value = valueToUse - target
            0L
        }

        updateSplitPaymentVisibility()
    }

    private fun updateSplitPaymentVisibility() {
        isSplitPanelVisible = splitPaymentInfos.isNotEmpty()
    }

    // 添加分单处理方式
    fun addSplitPayment(
        enum: String?,
        method_enum: String?
    ) {
        // amountInput is parsed into minor units, added to its channel's entry, and the balance
        // updated. With 1000 due, cash 600 leaves 400; another 500 cash makes the cash entry 1100,
        // changeDue 100, payableAmount 0 and canPay true. splitPaymentInfo keeps only the latest
        // amount, for undo.
        splitPaymentInfo = null
        val amount = MoneyFormatter.parseAmount(amountInput.value)
        // 查找现有的相同支付方式
        val existingItem = splitPaymentInfos.find { item -> item.value.enum == enum && item.value.method_enum == method_enum }
        if (existingItem != null) {
            // 如果已存在，累加金额
            val currentAmount = existingItem.value.amount ?: 0L
            existingItem.value = CheckoutSplitPaymentInfoModel(
                currentAmount + amount,
                enum,
                enum,
                method_enum
            )
        } else {
            // 如果不存在，添加新的支付方式
            splitPaymentInfos.add(
                mutableStateOf(
                    CheckoutSplitPaymentInfoModel(
                        amount,
                        enum,
                        enum,
                        method_enum
                    )
                )
            )
        }

        // 更新各支付方式已付金额总和
        paidAmount.value = splitPaymentInfos.fold(0L) { acc, s -> acc + (s.value.amount ?: 0L) }

        updateBalance(true)

        // 赋值splitPaymentInfo
        splitPaymentInfo = CheckoutSplitPaymentInfoModel(
            amount,
            enum,
            enum,
            method_enum
        )

        if (payableAmount.value <= 0L) {
            canPay.value = true
        }
    }

    val printerWarningState = mutableStateOf(false)
    val printingState = mutableStateOf(false)
    val printerStatusText = mutableStateOf("")
    val paymentMethod = mutableStateOf("")
    val checkoutFailedToastVisible = mutableStateOf(false)
    val errorMessages = mutableStateListOf<String>()
    val payDevicesVisible = mutableStateOf(false)
    val shiftingTerminal = mutableStateOf(false)
    /** Emits when the discount sheet has to recalculate its percent discount (updateOrderDiscount); null clears it. */
    fun getDiscountFlow(): kotlinx.coroutines.flow.Flow<String?> = messageFlow

    /** Leaves the waiting view for the terminal list, where another terminal takes the payment. */
    fun setSwitchTerminal(switch: Boolean) {
        // payDevicesVisible becomes the opposite of switch and payPending is cleared.
        payDevicesVisible.value = !switch
        getPayEnabled().value = false
        getLoadingDeviceList().value = switch
    }

    fun setTipsEnabled2(enabled: Boolean) {
        // Writes isDiscountApplied, which isServiceFeeIncluded returns.
        isDiscountApplied = enabled
    }

    /**
     * A key typed on the percent pad: [newText] replaces the percent when it stays a number up to
     * 100, and the discount amount is recalculated from it.
     */
    fun inputDiscountPercent(
        text: MutableState<String>,
        doubleState: MutableState<Double>,
        calcResult: MutableState<CalcDiscountAmountResult?>,
        wordText: MutableState<String>,
        value: String,
        newText: String
    ) {
        // Empty text counts as 0 with no result, and text that is not a number is ignored. For
        // example "12.5" sets 12.5 and recalculates, "101" is rejected, and a second "." is
        // rejected when the text already has one.
        val percent = if (newText.isEmpty()) 0.0 else newText.toDoubleOrNull() ?: return
        if (percent > 100.0 || (value == "." && text.value.contains('.'))) return
        text.value = newText
        doubleState.value = percent
        calcResult.value = if (newText.isEmpty()) null else calcDiscountAmount("percent", percent.toString())
        wordText.value = calcResult.value?.let { MoneyFormatter.formatAmount(it.getDiscount()) } ?: ""
    }
}
