package com.fensaren.phone_checkout.checkout.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.viewModelScope
import calc.applyDiscountDetailsToDishes
import calc.mergeSameDishes
import app.format.MoneyFormatter
import util.isTrue
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.data.checkout.model.AdditionalCostsListModel
import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.checkout.model.DishesItemListModel
import com.fensaren.data.checkout.model.FareModel
import com.fensaren.data.checkout.model.TaxParamsModel
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.ext.payment
import com.fensaren.data.shop.model.ShopPaymentSettingModel
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.model.SplitOrderPayableListItemModel
import com.fensaren.phone_checkout.checkout.model.SplitOrderType
import com.fensaren.phone_checkout.checkout.model.getPackageFeeBySelectedStatus
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import java.math.RoundingMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class CheckoutViewModel(
    val onlinePayRepository: OnlinePayRepository,
) : PrinterBaseViewModel(), DefaultLifecycleObserver {
    var parentOrderDetail: PhoneParentOrderDetailModel? = null
    var shopInfo: ShopsItemModel? = null
    var creditCardFeeEnabled: Boolean = false
    var isTaxFree: Boolean = false
    var splitPaymentInfo: CheckoutSplitPaymentInfoModel? = null
    var clickCheckout: Boolean = false
    var payPosition: Int = 0
    var coroutineScope: CoroutineScope? = null
    var isEnableCombinedReordering: Boolean = false
    var shopPaymentSetting: ShopPaymentSettingModel? = null
    val _eventFlow = MutableSharedFlow<EventModel>()
    val paymentTipsText: MutableState<String> = mutableStateOf("")
    val enterPayAmount: MutableState<Long> = mutableStateOf(0L)
    val payableAmount: MutableState<Long> = mutableStateOf(0L)
    val tipAmount: MutableState<Long> = mutableStateOf(0L)
    val discountReason: MutableState<String> = mutableStateOf("")
    val discountOtherReason: MutableState<String> = mutableStateOf("")
    val couponCode: MutableState<String> = mutableStateOf("")
    val appliedCouponCodes: SnapshotStateList<String> = mutableStateListOf()
    val showInputPayAmountDialog: MutableState<Boolean> = mutableStateOf(false)
    var splitAdditionalCosts: List<CheckoutSplitAdditionalCostModel> = emptyList()
    var splitDishes: List<CheckoutSplitDishesModel> = emptyList()
    val additionalCharges: MutableList<AdditionalChargeModel> = mutableListOf()
    val precheckoutUseLastPrinter: MutableState<String?> = mutableStateOf(null)
    var roundDownPrice: MutableState<Long> = mutableStateOf(0L)
    val enterPayAmountVisible: MutableState<Boolean> = mutableStateOf(false)
    var precheckoutUseLastPrinterFallback: String? = null
    val paymentType: MutableState<Int> = mutableStateOf(0)
    val selectedPayWay: MutableState<Int> = mutableStateOf(0)
    val splitOrderType: MutableState<SplitOrderType> = mutableStateOf(SplitOrderType.AA)
    val splitPayableList: SnapshotStateList<SplitOrderPayableListItemModel> = mutableStateListOf()
    val splitCount: MutableState<Int> = mutableStateOf(1)
    val dialogState: MutableState<Int?> = mutableStateOf(null)
    val memberCardId: MutableState<String?> = mutableStateOf(null)

    /**
     * AA分账：按人数均分未付金额，并追加已支付记录
     */
    fun updateAASplitPayableList(count: Int, refresh: Boolean) {
        // Any earlier round-down is cleared before the payable is recomputed and split.
        roundDownPrice.value = 0L
        calcPayable()
        val paidAmount = parentOrderDetail?.payment?.payable_amount ?: 0L
        // A count of zero or less is treated as one share, so the division below never divides by
        // zero.
        splitCount.value = if (count <= 0) 1 else count
        // Only the part not yet paid is shared out. The total comes from a fresh fee calculation,
        // minus what earlier payments already covered.
        val unpaidAmount = createFeeCalculator().calculate().payable - paidAmount
        // A Long becomes a BigDecimal of scale 0, so this division rounds half-up to whole units.
        // For example, 1000 over 3 gives 333 and 1000 over 6 gives 167.
        val averageAmount = MoneyFormatter.round(
            unpaidAmount.toBigDecimal()
                .divide(splitCount.value.toBigDecimal(), RoundingMode.HALF_UP)
                .toDouble()
        )
        // 最后一份承担均分后剩余的差额
        val lastAmount = unpaidAmount - (splitCount.value - 1) * averageAmount
        // Unpaid shares always come first in the list, followed by the paid ones.
        splitPayableList.clear()
        repeat(splitCount.value - 1) {
            splitPayableList.add(SplitOrderPayableListItemModel(averageAmount, false))
        }
        splitPayableList.add(SplitOrderPayableListItemModel(lastAmount, false))
        // 已有支付记录时追加为已付项
        if (paidAmount > 0L) {
            // Paid records are listed in seat order. A record without an amount is shown as 0.
            parentOrderDetail.payment?.pay_records
                ?.sortedBy { it.seat_number }
                ?.forEach { record ->
                    splitPayableList.add(SplitOrderPayableListItemModel(record.payable_amount ?: 0L, true))
                }
        }
    }

    /**
     * 预结账请求
     */
    suspend fun preCheckoutRequest(): Result<PreCheckoutModel> {
        val calculator = createFeeCalculator()
        // The seat order is looked up only in seat mode. Every later seatOrder!! sits behind the
        // same seat-mode check.
        val seatOrder = if (splitOrderType.value == SplitOrderType.seat) {
            currentSeatOrder()
        } else {
            null
        }
        val checkoutMethod: String
        val seatNumbers: String
        val aaCount: Int
        when (splitOrderType.value) {
            SplitOrderType.AA -> {
                aaCount = splitCount.value
                checkoutMethod = "split_by_aa"
                seatNumbers = ""
            }

            SplitOrderType.seat -> {
                seatNumbers = currentSeatOrder().seatNumber
                checkoutMethod = "split_by_seats"
                aaCount = 0
            }

            else -> {
                // Dish splitting keeps the method of the earlier payment on this order, so later
                // payments report the same method. It falls back to split_by_dishes only when no
                // method was recorded.
                val lastCheckoutMethod = parentOrderDetail.payment?.checkout_method
                if (lastCheckoutMethod.isNullOrBlank()) {
                    checkoutMethod = "split_by_dishes"
                    seatNumbers = ""
                    aaCount = 0
                } else {
                    checkoutMethod = parentOrderDetail.payment!!.checkout_method!!
                    if (checkoutMethod == "split_by_aa") {
                        // After an earlier AA payment, each later payment is sent as a single AA
                        // share.
                        aaCount = 1
                        seatNumbers = ""
                    } else if (checkoutMethod == "split_by_seats") {
                        // 按座位分组后的座位号，逗号拼接
                        seatNumbers = allSplitDishes()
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
        // In seat mode, charges, costs, discount reasons and dishes all come from the current seat
        // order. Otherwise they come from the view model's own state.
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
                AdditionalCostsListModel(cost.name, cost.amount, tax = taxParams)
            }
        } else {
            calculator.buildAdditionalCostList(splitAdditionalCosts)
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
        // Identical dishes are merged before the discount details are applied. This way each
        // merged line carries its own discount.
        val mergedDishes = dishList.mergeSameDishes()
        val dishDiscountDetailList = createFeeCalculator().calcDiscountAmount()
            ?.feeV2CalcOrderDiscountResultModel
            ?.dishDiscountDetailList
        val dishes = mergedDishes.applyDiscountDetailsToDishes(dishDiscountDetailList).map { dish ->
            DishesItemListModel(
                dish.sub_order_id,
                dish.id,
                dish.quantity,
                special_discount = dish.special_discount,
                order_discount = dish.order_discount,
            )
        }
        // The round-down is sent negated, so it counts as a deduction from the fare.
        val fare = FareModel(
            tipAmount.value,
            if (splitOrderType.value == SplitOrderType.seat) seatOrder!!.payable.value else payableAmount.value,
            -(if (splitOrderType.value == SplitOrderType.seat) seatOrder!!.roundDownPrice.value else roundDownPrice.value),
            if (splitOrderType.value == SplitOrderType.seat) seatOrder!!.getPackageFeeBySelectedStatus() else calcPackageFee(),
        )
        // A failure is reported through handleRequestError. It is still returned to the caller,
        // who must not treat it as a success.
        return onlinePayRepository.preCheckout(
            temporaryChargeList,
            additionalCostList,
            discountInfo,
            dishes,
            fare,
            parentOrderDetail?.id ?: "",
            "app",
            shopInfo?.shop_id ?: "",
            calculator.buildOrderAdditionalCost(),
            checkoutMethod = checkoutMethod,
            aaCount = aaCount,
            seatNumbers = seatNumbers,
        ).onFailure { handleRequestError(it) }
    }

    fun printCheckoutOrder() {
        viewModelScope.launch {
            printOrder(parentOrderDetail?.id ?: "", { }, { handleRequestError(it) })
        }
    }

    fun startDeJaVooPay() {
        viewModelScope.launch {
            // The waiting text is shown before the device lookup. It is cleared again if no device
            // id is found.
            paymentTipsText.value = StringUtils.getString(R.string.ghl_pay_awaiting_payment)
            val deviceId = dejavooPayManager?.fetchDeviceId() ?: ""
            if (deviceId.isEmpty().isTrue()) {
                paymentTipsText.value = ""
                ToastUtils.showShort(R.string.deep_devices_tip)
                return@launch
            }
            preCheckoutRequest().onSuccess {
                preCheckoutModel = it
                // The amount sent to the terminal is the one returned by pre-checkout, not the
                // local payable. A missing amount is sent as 0.
                val amount = MoneyFormatter.formatAmount(preCheckoutModel?.amount ?: 0L)
                val preCheckoutRecordId = preCheckoutModel?.preCheckoutRecordId ?: ""
                // The payment starts only after pre-checkout succeeds. The record id links this
                // terminal payment to that pre-checkout.
                dejavooPayManager?.let { manager ->
                    manager.startPay(manager.buildPayRequest(amount, preCheckoutRecordId))
                }
            }
        }
    }
}
