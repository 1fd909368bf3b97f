package com.fensaren.phone_checkout.checkout.view_model

import android.app.Activity
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult
import com.fensaren.data.checkout.fee.model.getDiscountName
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.isSeatOrder
import com.fensaren.data.order.model.detail.isSeatSplitCheckoutByAA
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.data.shop.model.RoundingSettingModel
import com.fensaren.data.shop.model.ShopPaymentSettingModel
import com.fensaren.data.user.model.User
import com.fensaren.phone_checkout.checkout.model.SeatOrderModel
import com.fensaren.phone_checkout.checkout.model.SplitOrderPayableListItemModel
import com.fensaren.phone_checkout.checkout.model.SplitOrderType
import com.fensaren.phone_checkout.checkout.model.getTemporaryChargeFee
import com.fensaren.phone_common.checkout.model.isDeepLinkingPay
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import com.fensaren.phone_checkout.R
import app.checkout.calc.PriceRounder
import app.format.MoneyFormatter
import input.AmountInputFormatter
import app.pay.dejavoo.DeJaVooPaymentLauncher
import checkout.split2.BaseFeeCalculator
import ext.btob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
class CheckoutViewModel(): PrinterBaseViewModel(), DefaultLifecycleObserver {

    private var deJaVooHandle: DeJaVooPaymentLauncher? = null

    var coroutineScope: CoroutineScope? = null

    lateinit var isRefreshing: MutableState<Boolean>
    lateinit var payableAmount: MutableState<Long>

    lateinit var splitPaymentInfos: SnapshotStateList<MutableState<CheckoutSplitPaymentInfoModel>>

    lateinit var isDiscountEnabled: MutableState<Boolean>

    lateinit var canPay: MutableState<Boolean>

    var discountApplied = false

    lateinit var discountReason: MutableState<String>
    lateinit var discountOtherReason: MutableState<String>

    lateinit var amountInput: MutableState<String>

    private lateinit var printedTicketIds: SnapshotStateList<String>

    lateinit var discountEditing: MutableState<Boolean>

    lateinit var aaSplitSelected: MutableState<Boolean>

    lateinit var seatCount: MutableState<Int>
    lateinit var seatCount2: MutableState<Int>

    var hasPendingSplit = false

    var isProcessing = false

    private var bottomSheetState: ModalBottomSheetState? = null


    lateinit var cashRounding: MutableState<Boolean>

    lateinit var discountApplying: MutableState<Boolean>

    var discountRate = 0.0

    lateinit var aaDiscountPrice: MutableState<Long>
    lateinit var aaSplitVisible: MutableState<Boolean>

    lateinit var hasUnpaid: MutableState<Boolean>

    lateinit var isPrintRequired: MutableState<Boolean>

    lateinit var payableItems: SnapshotStateList<SplitOrderPayableListItemModel>

    lateinit var shopPaymentSetting: ShopPaymentSettingModel

    var roundingSetting: RoundingSettingModel? = null

    var feeCalculator: BaseFeeCalculator? = null

    lateinit var messageFlow: MutableSharedFlow<String>

    lateinit var dishTaxEnabled: MutableState<Boolean>

    lateinit var currentPrinterId: MutableState<User?>

    lateinit var packageFeeState: MutableState<Long>
    lateinit var roundDownPrice: MutableState<Long>
    lateinit var couponState: MutableState<Boolean>

    private lateinit var autoPrintFlag: MutableState<Boolean>

    private var paidAmount = mutableStateOf<Long>(0)

    /** 当前选中的 SplitOrderType */
    lateinit var splitOrderType: MutableState<SplitOrderType>

    lateinit var hasOnlineSplit: MutableState<Boolean>


    /** 当前选中 item 的 index */
    lateinit var selectedItemIndex: MutableState<Int>


    var aaSplitEnabled = false

    private var retryCount = 0

    lateinit var checkoutCount: MutableState<Int>

    lateinit var currentSeatNumber: String

    var cachedPackageFee = 0L


    lateinit var parentOrderDetail: PhoneParentOrderDetailModel



    /** 是否为可选状态返回 - true 可选 false 不可选 */
    fun isSplitTypeSelectable(targetSplitOrderType: SplitOrderType): Boolean {
        // Once the order has any pay record, the split type is locked to the recorded
        // checkout_method. Seat needs "split_by_seats" and AA needs "split_by_aa". Other split
        // types stay selectable.
        val checkoutMethod = parentOrderDetail.getPayment()?.pay_records
        // 没有支付记录时所有按钮可选
        if (!checkoutMethod.isNullOrEmpty()) {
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

    fun setDiscountAmount(amount: Long) {
        packageFeeState.value = amount
    }

    // Clear paid amount and remove recorded split payments.
    fun resetSplitState() {
        // paidAmount is private, so this is the only shown place it returns to zero.
        paidAmount.value = 0
        splitPaymentInfos.clear()
    }

    /**
     * Returns the cashRounding state object itself, so writes through this getter change
     * cashRounding.
     */
    fun getPayEnabled(): MutableState<Boolean> = cashRounding


    /**
     * Returns the hasUnpaid state object, so callers read and write hasUnpaid.
     */
    fun getSplitPayLoading(): MutableState<Boolean> = hasUnpaid

    fun setBottomSheetState(state: ModalBottomSheetState?) {
        bottomSheetState = state
    }

    fun isAaSplitAvailable(): Boolean {
        // AA is offered only when no split type is chosen yet and the order is a seat split
        // checkout by AA.
        return splitOrderType.value == SplitOrderType.none && parentOrderDetail.isSeatSplitCheckoutByAA()
    }

    /** 根据最后一笔分单选中的支付渠道发起支付 */
    fun payWithSelectedChannel(activity: Activity, orderId: String, splitCheckout: Boolean) {
        isDiscountEnabled.value = false
        payableAmount.value = 0
        // At least one split payment must be recorded; last() throws on an empty list.
        val splitPaymentInfo = splitPaymentInfos.last().value
        val channel = findPayChannel(splitPaymentInfo.enum, splitPaymentInfo.method_enum)
        // The h2h method is checked before the channel enum, so any h2h channel goes to the GHL
        // wallet. A null or unmatched channel falls through to splitOrderCheckout.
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
     * Returns the isDiscountEnabled state object; payWithSelectedChannel sets it to false.
     */
    fun getSubmitting(): MutableState<Boolean> { return isDiscountEnabled }

    val isPaymentPending : Boolean
        get() = discountApplied

    fun handlePaySuccess(seatNumber: String) {
        currentSeatNumber = seatNumber
    }

    fun applyDiscount(
        selectedAmount: Long,
        reason: String,
        otherReason: String,
        discountRate: Double,
        discountInfo: CalcDiscountAmountResult
    ) {
        if (parentOrderDetail.isSeatOrder()) {
            // A seat split keeps its discount on the seat order itself, not on the view-model
            // fields. Fees are recalculated and unpaid seat fees updated before the final refresh.
            if (splitOrderType.value == SplitOrderType.seat) {
                val order = getSeatOrder()
                order.discountPrice.value = selectedAmount
                order.discountReason = reason
                order.discountOtherReason = otherReason
                order.currentOrderDiscountRate = discountRate
                order.feeCalculator?.updateDiscount(discountInfo)
                order.discountPriceName.value = discountInfo.getDiscountName(1.0)
                resetSplitState()
                clearCheckoutState()
                refreshPayable()
                refreshState()
                // refreshState runs again because this step changes seat fees after the first
                // refresh.
                updateUnpaidSeatFees(order)
                refreshState()
            } else if (splitOrderType.value == SplitOrderType.AA) {
                // Whole-order and AA discounts share the view-model discount fields and the seat
                // fee calculator.
                aaDiscountPrice.value = selectedAmount
                discountReason.value = reason
                discountOtherReason.value = otherReason
                this.discountRate = discountRate
                getFeeCalculatorForSeat().updateDiscount(discountInfo)
                resetSplitState()
                clearCheckoutState()
                refreshPayable()
                refreshState()
                // Split state was reset above, so the current AA payer is selected again from
                // checkoutCount.
                selectSplit(checkoutCount.value)
                refreshState()
            } else {
                aaDiscountPrice.value = selectedAmount
                discountReason.value = reason
                discountOtherReason.value = otherReason
                this.discountRate = discountRate
                getFeeCalculatorForSeat().updateDiscount(discountInfo)
                resetSplitState()
                clearCheckoutState()
                refreshPayable()
                refreshState()
                refreshSplitPayables()
                refreshState()
            }
        } else {
            aaDiscountPrice.value = selectedAmount
            discountReason.value = reason
            discountOtherReason.value = otherReason
            this.discountRate = discountRate
            getFeeCalculatorForSeat().updateDiscount(discountInfo)
            resetSplitState()
            clearCheckoutState()
            refreshPayable()
            refreshState()
        }
    }


    fun getLoading(): MutableState<Boolean> { return isRefreshing }

    fun getOrderLocked(): Boolean { return hasPendingSplit }

    fun setCurrentUser(user: User?) {
        currentPrinterId.value = user
    }

    fun isCurrentSplitPaid(): Boolean {
        // Paid means one of three things. In seat mode, the current seat is paid. In AA mode, the
        // selected payable item is paid. In a seat-split checkout, the previous seat is paid.
        // selectedItemIndex must be within payableItems in AA mode.
        return splitOrderType.value == SplitOrderType.seat && getSeatOrder().isPaid()
                || splitOrderType.value == SplitOrderType.AA && payableItems[selectedItemIndex.value].isPaid()
                || (isSplitBySeatCheckout() && getSeatOrder(getPreviousSeatNumber()).isPaid() && getPreviousSeatNumber() != null)
    }

    fun getSplitEnabled(): Boolean {
        return couponState.value
    }

    /**
     * Returns the isPrintRequired state object.
     */
    fun getPaxStoreUnavailable() = isPrintRequired

    /** 计算舍入: 设置为自动时用应付金额, 否则用当前输入金额 */
    fun applyRounding(useCurrentSelection: Boolean) {
        if (parentOrderDetail.isSeatOrder()) {
            if (splitOrderType.value == SplitOrderType.seat) {
                // Nothing is rounded when no rounding setting is loaded. Rounding runs only in
                // auto mode or when the caller asks for it.
                val rounding = roundingSetting ?: return
                if (rounding.mode == "auto" || useCurrentSelection) {
                    val order = getSeatOrder()
                    // The seat order's fee calculator must already be set; the non-null assertion
                    // throws otherwise.
                    val breakdown = order.feeCalculator!!.calculate()
                    order.roundEnable.value = true
                    // The stored rounding is the negated result of PriceRounder, so it acts as a
                    // deduction. In auto mode the amount rounded is the fee calculator's payable;
                    // otherwise it is the current payableAmount.
                    order.roundDownPrice.value = 0 - PriceRounder.roundPrice(rounding.rule, rounding.unit,
                        if (rounding.mode != "auto") payableAmount.value else breakdown.payable)
                    updateUnpaidSeatFees(order)
                }
            } else {
                val rounding = roundingSetting ?: return
                if (rounding.mode == "auto" || useCurrentSelection) {
                    val breakdown = getFeeCalculatorForSeat().calculate()
                    setSplitVisible(true)
                    roundDownPrice.value = 0 - PriceRounder.roundPrice(rounding.rule, rounding.unit,
                        if (rounding.mode != "auto") payableAmount.value else breakdown.payable)
                }
            }
        } else {
            val rounding = roundingSetting ?: return
            if (rounding.mode == "auto" || useCurrentSelection) {
                val breakdown = getFeeCalculatorForSeat().calculate()
                setSplitVisible(true)
                roundDownPrice.value = 0 - PriceRounder.roundPrice(rounding.rule, rounding.unit,
                    if (rounding.mode != "auto") payableAmount.value else breakdown.payable)
            }
        }
    }

    /** 移除自定义费用 */
    fun removeTemporaryCharge(seatOrder: SeatOrderModel?, index: Int) {
        if (parentOrderDetail.isSeatOrder()) {
            if (splitOrderType.value == SplitOrderType.seat) {
                // In seat mode a null seat order removes nothing.
                if (seatOrder != null) {
                    val temporaryChargeList = seatOrder.temporaryChargeList
                    // An out-of-range index leaves the charge list unchanged.
                    if (temporaryChargeList.size > index) {
                        temporaryChargeList.removeAt(index)
                    }
                    seatOrder.temporaryChargeList.clear()
                    seatOrder.temporaryChargeList.addAll(temporaryChargeList)
                    // The fee calculator is given the charge total left after the removal.
                    seatOrder.feeCalculator?.updateTemporaryChargeFee(seatOrder.getTemporaryChargeFee())
                    refreshPayable()
                    refreshState()
                    updateUnpaidSeatFees(seatOrder)
                    refreshState()
                }
            } else if (splitOrderType.value == SplitOrderType.AA) {
                // AA and non-seat orders keep temporary charges at order level.
                removeOrderTemporaryCharge(index)
            } else {
                removeOrderTemporaryCharge(index)
            }
        } else {
            removeOrderTemporaryCharge(index)
        }
    }

    /**
     * Returns the discountApplying state object.
     */
    fun getRoundingApplied(): MutableState<Boolean> { return discountApplying }

    // Reset state and switch selection to the previous split payer.
    fun goToPreviousSplit() {
        // Steps back only while an extra AA payer exists. The payer count drops by one and
        // retryCount restarts at the total seat count.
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
     * Returns the discountEditing state object; loadGhlWanDeviceList sets it to true after the
     * fetch.
     */
    fun getLoadingDeviceList(): MutableState<Boolean> { return discountEditing }

    /** 📜 Offline 支付 */
    fun payOffline(accountNo: String) {
        viewModelScope.launch {

            getPayStatusMessage().value = StringUtils.getString(R.string.ghl_pay_scanning_completed_checking_payement)

            // 查找对应的支付渠道
            val selSplitPaymentInfo = getSplitPaymentInfos().last().value
            val paymentChannel = findPayChannel(
                selSplitPaymentInfo.enum, selSplitPaymentInfo.method_enum
            )
            // A pre-checkout must exist; the non-null assertion throws if it is missing. Missing
            // channel and shop values are sent as empty strings.
            val result = checkoutRepository.offlinePayPreCheckout(
                accountNo, null,
                MoneyFormatter.currency,
                getPreCheckout()!!,
                paymentChannel?.enum ?: "",
                paymentChannel?.method_enum ?: "",
                getShopItem()?.shop_id ?: "",true
            )

            // 根据 offlinePayPreCheckoutModel 结果进行相应的处理
            result.onSuccess { offlinePayPreCheckoutModel ->
                if (offlinePayPreCheckoutModel.is_order_closed.btob()) {
                    handleOfflinePayResult(offlinePayPreCheckoutModel)
                    getPayStatusMessage().value = ""
                } else {
                    if (offlinePayPreCheckoutModel.is_sync) {
                        handleOfflinePayResult(offlinePayPreCheckoutModel)
                        getPayStatusMessage().value = ""
                    } else {
                        pollOfflinePayResult(offlinePayPreCheckoutModel.payment_record_id)
                    }
                }
            }.onFailure {
                handleResponseError(it)
            }
        }
    }

    fun loadGhlWanDeviceList(needPay: Boolean) {
        viewModelScope.launch {
            val lastOrderId = checkoutRepository.getDefaultPayDeviceId()
            setLastOrderId(lastOrderId)
            if (needPay) {
                // This writes cashRounding through its getter alias.
                getPayEnabled().value = true
            }
            getLoadingDeviceList().value = true
        }
    }
}
