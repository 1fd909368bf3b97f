package com.fensaren.phone_checkout.checkout.view_model

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.checkout.fee.model.getDiscount
import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.isSeatOrder
import com.fensaren.data.order.model.detail.isSeatSplitCheckoutBySeat
import com.fensaren.data.shop.model.RoundingSettingModel
import com.fensaren.data.user.model.User
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.model.SeatOrderModel
import com.fensaren.phone_checkout.checkout.model.SplitOrderPayableListItemModel
import com.fensaren.phone_checkout.checkout.model.SplitOrderType
import com.fensaren.phone_checkout.checkout.model.getTemporaryChargeFee
import com.fensaren.phone_checkout.temporary_price.model.AdditionalCharges
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import app.format.MoneyFormatter
import dishmerge.mergeSameDishes
import splitdish.toSplitDish
import checkout.split2.BaseFeeCalculator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

class CheckoutViewModel : PrinterBaseViewModel(), DefaultLifecycleObserver {

    val additionalCharges: MutableList<AdditionalChargeModel> = ArrayList()
    private var parentOrderDetail: PhoneParentOrderDetailModel? = null
    var bottomSheetState: ModalBottomSheetState? = null
    private lateinit var feeCalculator: BaseFeeCalculator
    var deviceIdentifier: String = ""
    var coroutineScope: CoroutineScope? = null
    private var splitDishes: List<CheckoutSplitDishesModel> = ArrayList()
    private var splitAdditionalCosts: List<CheckoutSplitAdditionalCostModel> = ArrayList()
    lateinit var eventFlow: SharedFlow<EventModel>
    val payableAmount: MutableState<Long> = mutableStateOf(0L)
    val aaDiscountPrice: MutableState<Long> = mutableStateOf(0L)
    var roundDownPrice: MutableState<Long> = mutableStateOf(0L)
    val amountInput: MutableState<String> = mutableStateOf("")
    val inputText: MutableState<String> = mutableStateOf("")
    val labelText: MutableState<String> = mutableStateOf("")
    var noteText: MutableState<String> = mutableStateOf("")
    private var discountRate: Double = 0.0
    val checkoutCount: MutableState<Int> = mutableStateOf(0)
    val seatCount2: MutableState<Int> = mutableStateOf(0)
    val aaSplitSelected: MutableState<Boolean> = mutableStateOf(false)
    private var isAutoConfirm: Boolean = false
    val payableItems: SnapshotStateList<SplitOrderPayableListItemModel> = mutableStateListOf()
    val splitOrderType: MutableState<SplitOrderType> = mutableStateOf(SplitOrderType.none)

    val seatOrders: SnapshotStateList<SeatOrderModel> = mutableStateListOf()
    var currentSeatNumber = "1"
    var autoPrintFlag: MutableState<Boolean> = mutableStateOf(false)
    var printedTicketIds: SnapshotStateList<String> = mutableStateListOf()
    private var isProcessing = false
    private var hasPendingSplit: Boolean = false
    private var roundingSetting: RoundingSettingModel? = null
    private var isCheckoutReset = false

    var user: User? by mutableStateOf(null)

    fun applyTemporaryCharges(additionalCharges: AdditionalCharges) {
        val isSeatOrderFlow = parentOrderDetail.isSeatOrder()

        if (isSeatOrderFlow) {
            if (splitOrderType.value == SplitOrderType.seat) {
                val seatOrder = getSeatOrder()
                seatOrder.temporaryChargeList.clear()
                seatOrder.temporaryChargeList.addAll(additionalCharges.additionalCharges)
                // The seat branch stores charges on the current seat order and its own fee
                // calculator, and leaves this.additionalCharges untouched.
                seatOrder.feeCalculator?.setTemporaryChargeFee(seatOrder.getTemporaryChargeFee())
                updateSplitState()
                refreshTotals()
                updateUnpaidSeatFees(seatOrder)
                // The second refreshTotals runs after updateUnpaidSeatFees so the shown totals
                // follow whatever that step changed.
                refreshTotals()
            } else if (splitOrderType.value == SplitOrderType.AA) {
                this.additionalCharges.clear()
                this.additionalCharges.addAll(additionalCharges.additionalCharges)
                // setDiscountAmount gets the sum of all charge amounts, e.g. charges of 300 and
                // 200 pass 500; with no charges it passes 0.
                val totalCharges = this.additionalCharges.sumOf { it.amount }
                this.setDiscountAmount(totalCharges)
                clearCheckoutState()
                updateSplitState()
                refreshTotals()
                // Re-selects the current checkoutCount after clearCheckoutState so the AA split is
                // rebuilt with the new charges.
                selectCheckoutSeat(checkoutCount.value)
                // Refreshed again because selectCheckoutSeat can change the payables.
                refreshTotals()
            } else {
                this.additionalCharges.clear()
                this.additionalCharges.addAll(additionalCharges.additionalCharges)
                setDiscountAmount(this.additionalCharges.sumOf { it.amount })
                clearCheckoutState()
                updateSplitState()
                refreshTotals()
                refreshSplitPayables()
                refreshTotals()
            }

        } else {
            this.additionalCharges.clear()
            this.additionalCharges.addAll(additionalCharges.additionalCharges)
            setDiscountAmount(this.additionalCharges.sumOf { it.amount })
            clearCheckoutState()
            updateSplitState()
            refreshTotals()
        }
    }

    private var discounted: Boolean = false

    var discountValue: String = ""

    val discountEditing: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Only drops the reference to checkoutJob and resets the input flags.
     */
    fun clearDiscountInput() {
        deviceIdentifier = ""
        discountValue = ""
        discountEditing.value = false
        discountApplying.value = false
        checkoutJob = null
    }

    fun resetOrderDiscount() {
        aaDiscountPrice.value = 0
        discountRate = 0.0
        getFeeCalculatorForSeat().setDiscountResult(null)
        viewModelScope.launch {
            // Emitting null clears the current message; messageFlow must be initialised before
            // this runs.
            messageFlow.emit(null)
        }
    }

    val discountApplying: MutableState<Boolean> = mutableStateOf(false)

    lateinit var messageFlow: MutableSharedFlow<String?>

    fun updateDiscountAmountText() {
        amountInput.value = MoneyFormatter.formatAmount(payableAmount.value, withSymbol = true)
    }

    /**
     * Only paid dishes of the given seat, from CONFIRMED or UNCONFIRMED sub-orders, are returned;
     * without order detail the list is empty.
     */
    fun getPaidDishesBySeat(seatNumber: String): List<CheckoutSplitDishesModel> {
        val mutableList = mutableStateListOf<CheckoutSplitDishesModel>()
        parentOrderDetail?.let { data ->
            data.sub_order_list?.forEach { subOrder ->
                if ((subOrder.status == "CONFIRMED" || subOrder.status == "UNCONFIRMED")) {
                    subOrder.dishes_item_info?.items?.forEach { dish ->
                        if (dish.status == "paid" && dish.seat_number == seatNumber) {
                            mutableList.add(
                                toSplitDish(
                                    dish,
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
        // Sum of both counters, e.g. 2 and 3 give 5.
        return checkoutCount.value + seatCount2.value
    }

    fun clearAdditionalCharges() {
        additionalCharges.clear()
        setDiscountAmount(0L)
    }

    fun getFeeCalculatorForSeat(seatIndex: Int? = null): BaseFeeCalculator {
        // && binds tighter than ||: a seat order in seat split mode, or any index inside
        // seatOrders, picks the seat's own calculator.
        return if (parentOrderDetail.isSeatOrder() && splitOrderType.value == SplitOrderType.seat
            || seatIndex != null && seatOrders.size > seatIndex
        ) {
            // Throws if the chosen seat order has no fee calculator.
            getSeatOrder(seatIndex).feeCalculator!!
        } else {
            // The shared calculator is reconfigured from current state on every call.
            // feeCalculator must be initialised and parentOrderDetail non-null here, or this
            // throws.
            feeCalculator.apply {
                setOrderDetail(parentOrderDetail!!)
                setDishes(getDishesForCalculation())
                setCheckoutReset(isCheckoutReset)
                setDiscounted(discounted)
                setDiscountRate(discountRate)
                setAdditionalCosts(splitAdditionalCosts)
                setPackageFee(calcPackageFee())
                setTemporaryChargeFee(getPayable2())
                setSplitOrderType(splitOrderType.value)
            }
        }
    }

    fun getDishesForCalculation(): List<CheckoutSplitDishesModel> {
        // With a special discount, identical dishes are merged before the calculation.
        return if (hasSpecialDiscount()) {
            splitDishes.mergeSameDishes()
        } else {
            splitDishes
        }
    }

    fun releaseResources() {

    }


    private var checkoutJob: Job? = null


    fun loadOrderCharges() {
        try {
            // Restore the order's AA discount only when no discount is applied yet
            if (getFeeCalculatorForSeat().getDiscountResult() == null) {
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
                    // Any method other than "fix_amount" is treated as a percentage.
                    val result = calcDiscountAmount(
                        "percent",
                        ((info.discount_rate?.toDouble() ?: 0.0) * 100.0).toString()
                    )
                    val amount = getDiscount(result)
                    val discountRate = info.discount_rate?.toDouble() ?: 0.0
                    applyDiscount(
                        MoneyFormatter.parseAmount(MoneyFormatter.formatAmount(amount, withSymbol = true)),
                        info.discount_reason ?: "",
                        info.discount_reason_other ?: "",
                        discountRate,
                        result.also {
                            it.discountType = "percent";it.discountRate = discountRate
                        })
                }
            }
            }
            // Stored charges load only while the list is empty. The seat split branch of
            // applyTemporaryCharges does not fill this list, so in that mode each call loads them
            // again.
            if (additionalCharges.isEmpty()) {
                val items = parentOrderDetail?.fare?.temporary_charge_list?.map {
                    AdditionalChargeModel(
                        amount = it.amount,
                        name = it.name
                    )
                }.orEmpty()

                applyTemporaryCharges(AdditionalCharges(items))
            }
        } catch (e: Exception) {
            // Any failure is only printed; steps already done stay applied.
            e.printStackTrace()
        }
    }


    /**
     * Acts as a toggle: rounding is applied when not yet active, otherwise undone. With AA split
     * on a seat order nothing here changes.
     */
    fun handleRoundDown() {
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
        val isSeatOrder = parentOrderDetail.isSeatOrder()
        if (isSeatOrder) {
            if (splitOrderType.value == SplitOrderType.seat) {
                // In "auto" mode only a manual call removes rounding; a null setting counts as not
                // auto.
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
        // True only with no split type chosen and an order that checks out by seat.
        return splitOrderType.value == SplitOrderType.none && parentOrderDetail.isSeatSplitCheckoutBySeat()
    }
}
