package com.fensaren.phone_checkout.checkout.view_model

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.isSeatOrder
import com.fensaren.data.order.model.ext.payment
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.data.shop.model.PhonePayChannelListModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.model.SplitOrderType
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import checkout.split2.BaseFeeCalculator
import checkout.fee.CalcFeeUtils
import app.format.MoneyFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import java.math.BigDecimal

class CheckoutViewModel(
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository
) :
    PrinterBaseViewModel(),
    DefaultLifecycleObserver {
    var coroutineScope: CoroutineScope? = null
    /**
     * Reading this before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var feeCalculator: BaseFeeCalculator

    var hasPendingSplit = false

    // 选中的支付渠道
    var channelList: MutableState<PhonePayChannelListModel> = mutableStateOf(PhonePayChannelListModel())

    // 应付金额 以最小单位分（cent）表示
    val payableAmount = mutableStateOf(0L)

    val discountAmount = mutableStateOf(0L)

    // 待付金额 以最小单位分（cent）表示
    val pendingAmount = mutableStateOf(0L)

    // 已付款金额 以最小单位分（cent）表示
    val paidAmount = mutableStateOf(0L)

    // 多余的金额（找零）
    val extraPaymentAmount = mutableStateOf(0L)

    val previousPaidAmount = mutableStateOf(0L)

    var roundDownPrice = mutableStateOf(0L)

    // 订单详情
    var parentOrderDetail: PhoneParentOrderDetailModel? = null

    val messageFlow = MutableSharedFlow<String>()

    // 输入的金额
    val amountInput = mutableStateOf("")

    val splitPaymentInfos: SnapshotStateList<MutableState<CheckoutSplitPaymentInfoModel>> = mutableStateListOf()

    private var isDiscountEnabled by mutableStateOf(false)

    /**
     * This is read only once, at construction. It does not follow later changes to
     * isDiscountEnabled, so with the default false it starts as true.
     */
    private val canPay = mutableStateOf(!isDiscountEnabled)

    var isBilledSplit by mutableStateOf(false)

    private var checkoutCompleted by mutableStateOf(false)

    var isAutoConfirm = false

    var discountRate = 0.0

    var splitPaymentInfo: CheckoutSplitPaymentInfoModel? = null

    var discounted: Boolean = false

    var isBillSettled: Boolean = false

    private var isNeedPrintCheckoutBill by mutableStateOf(false)

    private var isSplitPanelVisible by mutableStateOf(false)

    var currentPayText = ""

    // AA制人数
    val seatCount = mutableStateOf(1) // 默认人数为1

    val seatCount2 = mutableStateOf(0)

    var isProcessing = false
    var retryCount = 0

    // 分单
    private val splitOrderType = mutableStateOf(SplitOrderType.none)

    // 选中的分单项索引，默认为0表示第一个item
    val selectedItemIndex = mutableStateOf(0)

    // 刷卡后输入小费：先刷新订单详情，再通过PAX终端收取小费并提交
    fun inputTipsWhenSwipeCard(activity: Activity, index: Int, tipsAmount: Long) {
        viewModelScope.launch {
            updateTipsInputVisible(false)
            payStatusMessage.value = StringUtils.getString(R.string.ghl_pay_awaiting_payment)
            // A tipsAmount of -1 or less selects the percentage preset at index; any other value
            // is charged as the tip in cents.
            if (tipsAmount > -1L) {
                // The detail is fetched fresh so the checkout record id passed to updateTips
                // matches the current tips list. If this fetch fails, the terminal is never
                // charged and no toast is shown.
                orderRepository.getParentOrderDetail(parentOrderDetail?.id ?: "", currentShop?.shop_id ?: "")
                    .onSuccess { detail ->
                        payWithPax(activity, paymentSuccessTips?.transactionNumber ?: "", tipsAmount.toString())
                            .onSuccess {
                                checkoutRepository.updateTips(
                                    tipsAmount,
                                    detail.tips?.tips_list?.firstOrNull()?.checkout_record_id ?: "",
                                    "pax_store",
                                    currentShop?.shop_id ?: "",
                                    terminalSerialNumber
                                )
                            }
                            .onFailure { e ->
                                if (e is PaxException) {
                                    // A PaxException may carry a terminal message, which is shown
                                    // in preference to the generic failure text.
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
                        BigDecimal(tipsPercentages[index]),
                        100L.toBigDecimal()
                    ).toString()
                )
                // The percentage is scaled by 100 before calcTipsAmount, so a stored preset of
                // 0.15 is passed as "15.00" or similar.
                orderRepository.getParentOrderDetail(parentOrderDetail?.id ?: "", currentShop?.shop_id ?: "")
                    .onSuccess { detail ->
                        payWithPax(activity, paymentSuccessTips?.transactionNumber ?: "", amount.toString())
                            .onSuccess {
                                checkoutRepository.updateTips(
                                    amount,
                                    detail.tips?.tips_list?.firstOrNull()?.checkout_record_id ?: "",
                                    "pax_store",
                                    currentShop?.shop_id ?: "",
                                    terminalSerialNumber
                                )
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
            // This runs whichever branch ran and whether the charge succeeded or failed, so the
            // pay screen always leaves the awaiting state.
            payStatusMessage.value = ""
            payFinished.value = true
        }
    }

    fun changeSplitOrderType(splitOrderType: SplitOrderType) {
        // 每次切换时都要重置几个值
        // 1. 重置当前选择的seat为0
        resetSplitState()
        selectedItemIndex.value = 0
        this.splitOrderType.value = splitOrderType
        when (splitOrderType) {
            SplitOrderType.AA -> {
                val orderSplitNum =
                    if (!isProcessing) {
                        seatCount.value
                    } else {
                        retryCount
                    }
                // The AA share count excludes seats counted in seatCount2. For example, 4 diners
                // with 1 in seatCount2 split 3 ways. While isProcessing is set, retryCount
                // replaces seatCount.
                val num = orderSplitNum - seatCount2.value
                updateAASplitNum(num)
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
        // canPay is cleared before the early return, so undoing with no recorded payment still
        // blocks paying.
        canPay.value = false
        val currentSplitInfo = splitPaymentInfo ?: return
        // Reset first so change left over from the previous calculation does not persist when the
        // balance is no longer overpaid.
        extraPaymentAmount.value = 0L

        // 根据当前操作的支付方式，更新 splitPaymentInfos 中的对应项
        val currentSplitItem = splitPaymentInfos.find { item -> item.value.enum == currentSplitInfo.enum && item.value.method_enum == currentSplitInfo.method_enum }

        if (currentSplitItem != null) {
            val totalAmount = currentSplitItem.value.amount ?: 0L
            val splitAmount = currentSplitInfo.amount ?: 0L
            val newTotalAmount = totalAmount - splitAmount

            // An entry reduced to zero or below is dropped rather than kept with a non-positive
            // amount.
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

        var valueToUse = paidAmount.value + previousPaidAmount.value

        // For a seat order that is not being split, the parent order's payable amount is counted
        // as already covered.
        if (parentOrderDetail.isSeatOrder() && splitOrderType.value == SplitOrderType.none) {
            valueToUse += (parentOrderDetail?.payment?.payable_amount ?: 0L)
        }

        val remainingAmount = if (splitOrderType.value == SplitOrderType.seat) {
            currentSeatOrder().roundDownPrice.value
        } else {
            roundDownPrice.value
        }

        // When round-down is included, the target grows by the round-down remainder. That
        // remainder is taken per seat in seat mode and order-wide otherwise.
        var target = payableAmount.value
        if (isRoundDownIncluded()) {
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

    // 添加分单处理方式
    fun addSplitPayment(
        enum: String?,
        method_enum: String?
    ) {
        // Cleared before parsing so the last recorded addition never survives into this call.
        splitPaymentInfo = null
        val amount = MoneyFormatter.parseAmount(amountInput.value)
        // 查找现有的相同支付方式
        val existingItem = splitPaymentInfos.find { item -> item.value.enum == enum && item.value.method_enum == method_enum }
        // Payments are merged by the enum and method_enum pair. Two payments with the same method
        // therefore share one entry.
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

        // canPay is only ever switched on here. It is never switched off, so an earlier true value
        // stays true.
        if (pendingAmount.value <= 0L) {
            canPay.value = true
        }
    }
}
