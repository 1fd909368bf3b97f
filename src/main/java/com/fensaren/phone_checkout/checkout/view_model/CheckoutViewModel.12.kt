package com.fensaren.phone_checkout.checkout.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.exception.CheckoutSplitResponseDishesErrorException
import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.exception.FeeDifferenceException
import com.fensaren.data.order.exception.NotSupportPaymentMethodException
import com.fensaren.data.order.exception.OrderStatusAbnormalException
import com.fensaren.data.order.exception.PaymentFailedException
import com.fensaren.data.order.exception.ShiftIsNotOpenException
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.isSeatOrder
import com.fensaren.data.order.model.detail.isSeatSplitCheckoutByAA
import com.fensaren.data.order.model.ext.payment
import com.fensaren.data.pay.pax_si.exception.PaxAuthorizationException
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.data.pay.pax_si.exception.PaxInitException
import com.fensaren.data.pay.pax_si.exception.PaxNoTerminalException
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.PhonePayChannelListModel
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.phone_checkout.checkout.model.SeatOrderModel
import com.fensaren.phone_checkout.checkout.model.SplitOrderPayableListItemModel
import com.fensaren.phone_checkout.checkout.model.SplitOrderType
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import com.fensaren.project_common.net.CommonApiException
import currency.CurrencyFormatter
import app.pay.dejavoo.DeJaVooPaymentLauncher
import discount.SpecialDiscountHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import pax.PaxErrorHandler

class CheckoutViewModel : PrinterBaseViewModel(), DefaultLifecycleObserver {
    // -------------------- Repositories --------------------
    private val printerRepository: PrinterRepository
    private val onlinePayRepository: OnlinePayRepository

    fun handleResponseError(e: Throwable) {
        statusMessage.value = ""
        // Cleared on every error, so after a dishes error it holds only the spu_name values from
        // that response.
        appliedCouponCodes.clear()
        // A fee difference keeps the current split state, so the amount the backend reports can be
        // compared against it; every other error recalculates the split state first.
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
            // Falls back to the generic failure text when the exception carries no reason.
            errorMessage.value = e.reason ?: StringUtils.getString(R.string.ghl_pay_payment_failed)
        } else if (
            e is FeeDifferenceException
        ) {
            feeDifferenceText.value = CurrencyFormatter.formatAmount(e.backendReceiveAmount)
        } else if (
            e is ShiftIsNotOpenException
        ) {
            // The start-shift prompt goes through eventFlow instead of errorMessage, so no error
            // text is shown for this case.
            viewModelScope.launch {
                eventFlow.value = EventModel("checkout_start_shift")
            }
        } else if (
            e is PaxNoTerminalException || e is PaxInitException || e is PaxAuthorizationException || e is PaxException
        ) {
            PaxErrorHandler.handle(e)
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
        // The reset must happen before the index changes, so the fee, checkout state and balance
        // are rebuilt from the new selection in this order.
        if (resetFee) {
            resetSplitState()
        }
        selectedItemIndex.value = index
        updateCreditCardFee()
        clearCheckoutState()
        updateBalance()
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Registered against the owner in onCreate; results are handled on Dispatchers.Default,
        // off the main thread.
        deJaVooHandle =
            DeJaVooPaymentLauncher.register(owner) { result, m ->
                viewModelScope.launch(Dispatchers.Default) {
                    handleDeJaVooResult(result, m)
                }
            }
    }

    fun getSeatFee(seatIndex: Int?): Long {
        // Outside seat split, a null or out-of-range seat index uses the shared calculator. In
        // seat split the seat's own calculator is used, and the fee is 0 if that seat has none.
        return if (splitOrderType.value != SplitOrderType.seat && (seatIndex == null || seatOrders.size <= seatIndex)) {
            getFeeCalculatorForSeat().calculateFee(feeBaseAmount.value)
        } else {
            getSeatOrder(seatIndex).feeCalculator?.calculateFee(feeBaseAmount.value) ?: 0L
        }
    }

    fun getSplitAmount(): Long {
        // payableItems must hold at least one item. An index past its end is reset to 0 as a side
        // effect of reading the amount.
        return if (splitOrderType.value == SplitOrderType.AA) {
            val size = payableItems.size
            if (size > selectedItemIndex.value) {
                payableItems[selectedItemIndex.value].amount
            } else {
                selectedItemIndex.value = 0
                payableItems[0].amount
            }
        } else {
            // The round-down amount is applied only once the bill is settled.
            val roundDownPrice =
                if (splitOrderType.value == SplitOrderType.seat) getSeatOrder().roundDownPrice.value else roundDownAmount.value
            (
                getFeeCalculatorForSeat().calculateTotal(
                    if (splitOrderType.value == SplitOrderType.seat) getSeatOrder().payable.value else totalAmount.value,
                    if (isBillSettled()) roundDownPrice else 0L,
                ) -
                    (
                        if (parentOrderDetail?.isSeatSplitCheckoutByAA == true) {
                            // The parent's payable amount is subtracted only for a seat order
                            // split by AA while the split type is none; the multiplier is 0
                            // otherwise. For example, a total of 10000 and a payable of 4000 give
                            // 6000.
                            parentOrderDetail?.payment?.payable_amount ?: 0L
                        } else {
                            0L
                        }
                    ) *
                    (if (parentOrderDetail.isSeatOrder && splitOrderType.value == SplitOrderType.none) 1 else 0)
            )
        }
    }

    fun hasSpecialDiscount() = splitDishes.any { it.special_discount != null }

    fun getSplitPaymentInfos() = splitPaymentInfos

    fun hideOfflinePaySuccessDialog(openPrintTicket: Boolean) {
        // The dialog is hidden before the refresh starts, so it does not stay up while the payment
        // state reloads.
        offlinePaySuccessDialogVisible.value = false
        viewModelScope.launch {
            refreshPaymentState(openPrintTicket)
        }
    }

    fun setCheckoutEnabled(enabled: Boolean) {
        canPay.value = enabled
    }

    fun calculateDiscount(
        discountType: String,
        calculatorValue: String,
        decimalPosition: Int?,
    ): Long {
        // The discount is based on the current split amount, so it changes with the split type and
        // the selected index.
        return SpecialDiscountHelper.calculateDiscountAmount(
            discountType,
            calculatorValue,
            decimalPosition,
            CurrencyFormatter.let { CurrencySetting(it.getCurrencySymbol(), it.getCurrencyDecimal()) },
            getSplitAmount(),
        )
    }

    fun getPayChannels() = payChannels

    fun initData(orderId: String) {
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            val userInfo = userRepository.getUserInfo()
            setCurrentUser(userInfo?.user)
            val shopSetting = shopRepository.getShopOperateSettingCache()
            if (shopSetting != null) {
                // The shift feature counts as on only when the status is exactly "activated".
                setShiftEnabled(shopSetting.shift_feature_status == "activated")
                // A missing feature setting is treated as no printer.
                setPrinterConnected(shopSetting.feature_setting?.printer ?: false)
                // Needs both the user's cash drawer permission and the shop's cash drawer feature.
                cashDrawerVisible.value =
                    getCurrentUser()?.permissions?.contains("cash_drawer_manage") == true &&
                        shopSetting.feature_setting?.cash_drawer == true
            }
            // With no current user, nothing here is loaded, and the state ends as Error unless
            // parentOrderDetail was already set.
            getCurrentUser()?.let { user ->
                shopRepository.getShopInfoById(user.shopId, user.supplierId).onSuccess { setShopInfo(it) }
                // Each async block is awaited right away, so shop settings always finish loading
                // before payment settings start.
                async { loadShopSettings(user) }.await()
                async { loadPaymentSettings(orderId) }.await()
            }
            onInitDataLoaded()
            // Loading succeeds only if parentOrderDetail is non-null at this point.
            if (parentOrderDetail != null) {
                loadState.value = LoadState.Completed
            } else {
                loadState.value = LoadState.Error
            }
        }
    }

    fun setTipsEnabled(b: Boolean) {
        dishTaxEnabled.value = b
    }

    fun getPaymentSuccessDialogTips(): PaymentSuccessDialogTipsModel? {
        return paymentSuccessTips
    }

    var parentOrderDetail: PhoneParentOrderDetailModel? = null
    private var paymentSuccessTips: PaymentSuccessDialogTipsModel? = null
    private var deJaVooHandle: DeJaVooPaymentLauncher? = null
    val loadState: MutableState<LoadState>
    private val statusMessage: MutableState<String>
    private val offlinePaySuccessDialogVisible: MutableState<Boolean>
    private val payChannels: SnapshotStateList<PhonePayChannelListModel>
    private val totalAmount: MutableState<Long>
    private val splitPaymentInfos: SnapshotStateList<MutableState<CheckoutSplitPaymentInfoModel>>
    private val errorMessage: MutableState<String>
    private val appliedCouponCodes = mutableStateListOf<String>()
    private var splitDishes: List<CheckoutSplitDishesModel>
    private val canPay: MutableState<Boolean>
    private var feeBaseAmount: MutableState<Long>
    private var roundDownAmount: MutableState<Long>
    private var feeDifferenceText: MutableState<String>
    private val splitOrderType = mutableStateOf(SplitOrderType.none)
    private val payableItems = mutableStateListOf<SplitOrderPayableListItemModel>()
    private val selectedItemIndex: MutableState<Int> = mutableIntStateOf(0)
    private val seatOrders = mutableStateListOf<SeatOrderModel>()
    private val dishTaxEnabled: MutableState<Boolean>
}
