package com.fensaren.phone_checkout.checkout.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.viewModelScope
import app.checkout.calc.mergeSameDishes
import app.checkout.calc.sumDiscountAmount
import app.format.MoneyFormatter
import app.printer.autoprint.AutoPrinterHelper
import checkout.fee.CalcFeeUtils
import checkout.split2.BaseFeeCalculator
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.ext.payment
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.shop.model.ShopPaymentSettingModel
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.data.shop.model.SpecialDiscountSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.model.SeatOrderModel
import com.fensaren.phone_checkout.checkout.model.SplitOrderType
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import input.AmountInputHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.math.BigDecimal
import kotlin.math.abs

class CheckoutViewModel : PrinterBaseViewModel(), DefaultLifecycleObserver {
    lateinit var feeCalculator: BaseFeeCalculator
    lateinit var coroutineScope: CoroutineScope
    var errorMessage2 = mutableStateOf("")

    private lateinit var shopRepository: ShopRepository
    private lateinit var cloudPrinterRepository: CloudPrinterRepository
    private val autoPrintFlag = mutableStateOf(true)
    private val isBillSettled = mutableStateOf(false)
    private val checkoutCompleted = mutableStateOf(false)
    private val couponState = mutableStateOf(false)
    private var isPrinterConnected = false

    // =========================================================
    // Order / Shop related data
    // =========================================================
    lateinit var splitPaymentInfos: SnapshotStateList<MutableState<CheckoutSplitPaymentInfoModel>>
    var parentOrderDetail: PhoneParentOrderDetailModel? = null
    lateinit var splitDishes: MutableList<CheckoutSplitDishesModel>
    var shop: ShopsItemModel? = null
    lateinit var payableAmount: MutableState<Long>                 // Amount still to pay
    lateinit var paidAmount: MutableState<Long>                    // Amount already paid
    lateinit var totalAmount2: MutableState<Long>                  // Amount paid beyond the total
    lateinit var amountInput: MutableState<String>                 // Custom amount input
    lateinit var checkoutEnabled: MutableState<Boolean>
    var retryCount = 0
    lateinit var baseAmount: MutableState<Long>
    lateinit var roundDownPrice: MutableState<Long>
    var preCheckout: PreCheckoutModel? = null                      // Current pre-checkout data
    private var isAutoConfirm: Boolean = false
    private var specialDiscountSettings: List<SpecialDiscountSettingModel>? = null   // Shop discount rules
    var discountApplied: Boolean = false
    // Set when the auto print of the checkout receipt is switched off
    private val hasUnpaid = mutableStateOf(false)
    private var isProcessing: Boolean = false
    private lateinit var discountAmountText: MutableState<String>
    var shopPaymentSetting: ShopPaymentSettingModel? = null

    // =========================================================
    // Split order states (AA / SEAT / NONE)
    // =========================================================
    private val aaSplitVisible = mutableStateOf(true)
    private val seatCount = mutableStateOf(1)  // total dining count
    private val seatCount2 = mutableStateOf(0) // number of AA payments recorded
    private val splitOrderType = mutableStateOf(SplitOrderType.none)
    private val selectedItemIndex = mutableStateOf(0) // index for seat.
    private val seatOrders: SnapshotStateList<SeatOrderModel> = mutableStateListOf()
    private val payStatusMessage = mutableStateOf("")
    private val isSwipeCardMode = mutableStateOf(false)

    private lateinit var seatNumbers: SnapshotStateList<String>

    // =========================================================
    // Initialization logic
    // =========================================================
    suspend fun initPrintSetting() {
        val commonSettingModel = shopRepository.getShopSettingCache()
        val shop_id = shop?.shop_id ?: ""
        val service_method = commonSettingModel?.setting?.service_method ?: ""
        val printSettingModel = AutoPrinterHelper.getAutoPrintSetting(shop_id, service_method)
        val targetConditions = printSettingModel?.auto_print_conditions?.filter { it.name == "checkout" }
        // hasUnpaid is only ever set to true here, never back to false, so a value from an earlier
        // call stays.
        targetConditions?.forEach {
            it.print_receipts.forEach { targetReceipt ->
                if (targetReceipt.name == "checkout" && !targetReceipt.is_open) {
                    hasUnpaid.value = true
                }
            }
        }
        val isCloseAutoPrintCheckout = cloudPrinterRepository.getCloudIsCloseAutoPrintCheckout(shop?.shop_id ?: "")
        // The AA split visibility follows the stored cloud flag for this shop, with an empty id
        // when no shop is set.
        aaSplitVisible.value = isCloseAutoPrintCheckout
    }

    fun updateBalance(resetSeat: Boolean = true) {
        // The discount is reset only outside AA mode and only when the caller keeps the seat
        // state, so AA payments keep their discount across balance updates.
        if (splitOrderType.value != SplitOrderType.AA && !resetSeat) {
            this.resetDiscount()
        }
        val totalSplit = getSplitAmount()
        // Negative means more was paid than this split: for a split of 1000 with 1200 paid,
        // totalAmount2 becomes 200 and payableAmount 0. The two values are never both non-zero.
        val remaining = totalSplit - paidAmount.value
        if (remaining < 0) {
            totalAmount2.value = abs(remaining)
            payableAmount.value = 0
        } else {
            payableAmount.value = remaining
            totalAmount2.value = 0
        }
        updateDiscountAmountText()
    }

    fun applyOrderDetail(orderDetail: PhoneParentOrderDetailModel) {
        // One diner is assumed when the order has no diner count.
        seatCount.value = orderDetail.quantity?.number_of_diners ?: 1
        val payment = orderDetail.payment
        // Without payment data the current split type is left unchanged.
        if (payment != null) {
            val checkoutMethod = payment.checkout_method
            val orderType = when (checkoutMethod) {
                "split_by_aa" -> SplitOrderType.AA
                "split_by_seats" -> SplitOrderType.seat
                else -> SplitOrderType.none
            }
            if (orderType == SplitOrderType.AA) {
                // Only AA orders count their existing pay records; the charges are loaded before
                // the split type is switched.
                seatCount2.value = payment.pay_records?.size ?: 0
                loadOrderCharges()
            }
            changeSplitOrderType(orderType)
        }
    }

    fun setIsSplitEnabled(nextState: Boolean) {
        checkoutEnabled.value = nextState
    }

    fun isBillSettled(): Boolean {
        return isBillSettled.value
    }

    fun inputDeJaVooTipsWhenSwipeCard(
        index: Int,
        percentSaveAmount: Long,
    ) {
        viewModelScope.launch {
            payStatusMessage.value = StringUtils.getString(R.string.ghl_pay_awaiting_payment)
            var percentSaveAmount = percentSaveAmount
            // -1 or below means no amount was passed. The amount is then taken as a percent from
            // the seat entry at index, scaled by 100 (for example "15" becomes "1500").
            if (percentSaveAmount <= -1) {
                percentSaveAmount = calcDiscountAmount(
                    "percent",
                    CalcFeeUtils.times(BigDecimal(getSeatNumbers()[index]), BigDecimal.valueOf(100L)).toString()
                )
            }
            getDeJaVooLauncher()?.onResult(
                MoneyFormatter.formatAmount(preCheckout?.amount ?: 0),
                MoneyFormatter.formatAmount(percentSaveAmount),
                preCheckout?.preCheckoutRecordId ?: "",
                { success, result ->
                    onResult(success, result, percentSaveAmount)
                },
                {
                    handleCheckoutFail(null)
                }
            )
        }
    }


    fun setIsSwipeCardMode(value: Boolean) {
        isSwipeCardMode.value = value
    }

    fun calculatePercentFee(subChargeRatio: String): Long {
        val orderAmount = calcBaseAmount()
        return CalcFeeUtils.calculateFee(
            "percent",
            CalcFeeUtils.times(BigDecimal(subChargeRatio), BigDecimal.valueOf(100L)).toLong().toString(),
            currencySetting = CurrencySetting(MoneyFormatter.getDecimalPlaces(), MoneyFormatter.getDecimalSeparator()),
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
        // This must be computed from dishList before splitDishes is cleared below, since the two
        // may be the same list.
        baseAmount.value = dishList.sumDiscountAmount(discountApplied)
        resetSplitState()
        resetOrderDiscount()
        splitDishes.clear()
        // With no positive amount, identical dishes are merged and their special discounts
        // dropped; otherwise the dishes are kept as passed.
        if (baseAmount.value <= 0) {
            val mergedDishes = dishList.mergeSameDishes()
            splitDishes.addAll(mergedDishes)
            for (splitDish in splitDishes) {
                splitDish.special_discount = null
            }
        } else {
            splitDishes.addAll(dishList)
        }
        // The checkout state is cleared only after splitDishes is rebuilt, so the summary and auto
        // print steps that follow read the new list.
        clearCheckoutState()
        updateSplitSummary()
        updateAutoPrint()
    }

    fun canSplitMoreDiners(): Boolean {
        // Further splits are allowed only while the seat total stays below the number of diners.
        return getTotalSeatCount() < seatCount.value
    }

    fun getPreviousSeatNumber(): Int? {
        // Null in any mode other than split by seat, and for the first seat, which has no previous
        // one.
        return if (isSplitBySeatCheckout() && selectedItemIndex.value > 0) selectedItemIndex.value - 1 else null
    }

    fun appendInput(input: String) {
        amountInput.value = AmountInputHelper.appendInput(
            amountInput.value,
            input
        )
    }

    fun setSpecialDiscountSettings(specialDiscountSettings: List<SpecialDiscountSettingModel>) {
        this.specialDiscountSettings = specialDiscountSettings
    }

    fun hasExtraAaPayer(): Boolean {
        // True when the seat total exceeds the recorded AA payments plus the one now being taken.
        return getTotalSeatCount() > (seatCount2.value + 1)
    }

    fun getSeatOrders(): SnapshotStateList<SeatOrderModel> {
        return seatOrders
    }

    fun setIsSaving(saving: Boolean) {
        couponState.value = saving
    }
}
