package com.fensaren.phone_checkout.checkout.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.viewModelScope
import calc.applyDiscountDetailsToDishes
import calc.mergeSameDishes
import com.blankj.utilcode.util.StringUtils.getString
import com.fensaren.data.checkout.model.AdditionalCostsListModel
import com.fensaren.data.checkout.model.CheckoutOfflinePayResultModel
import com.fensaren.data.checkout.model.CheckoutSplitFareModel
import com.fensaren.data.checkout.model.OfflinePayResultStatusEnum
import com.fensaren.data.checkout.model.TaxParamsModel
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.model.SplitOrderType
import com.fensaren.phone_checkout.checkout.model.getPackageFeeBySelectedStatus
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import app.pay.dejavoo.DeJaVooPaymentLauncher

class CheckoutViewModel : PrinterBaseViewModel(), DefaultLifecycleObserver {

    private val printerRepository = PrinterRepository()

    private val onlinePayRepository = OnlinePayRepository()

    private val eventFlow2: SharedFlow<EventModel> = MutableSharedFlow()

    private var parentOrderDetail: PhoneParentOrderDetailModel? = null

    private var shop: ShopsItemModel? = null

    private var loadJob: Job? = null

    private var creditCardFeeEnabled = false

    private var isDiscountApplied = false

    private var hasPendingSplit = false

    private var retryCount = 0

    private var coroutineScope: CoroutineScope? = null

    private var deJaVooHandle: DeJaVooPaymentLauncher? = null

    private var isAutoConfirm = false

    private val errorMessage = mutableStateOf("")
    private val isPayDialogShown = mutableStateOf(false)
    private val totalAmount2 = mutableStateOf(0L)
    private val promptText = mutableStateOf("")
    private val inputText = mutableStateOf("")
    private val noteText = mutableStateOf("")
    private val isSubmitting = mutableStateOf(false)
    private val selectedItem = mutableStateOf<Any?>(null)

    private var baseAmount = mutableStateOf(0L)

    private var pendingOrderId: String? = null

    private val expandedState = mutableStateOf(false)
    private val cashRounding = mutableStateOf(false)
    private val aaSplitVisible = mutableStateOf(false)
    private val seatCount = mutableStateOf(2)
    private val seatCount2 = mutableStateOf(1)
    private val splitOrderType = mutableStateOf(SplitOrderType.seat)

    private val checkoutCount = mutableStateOf(0)

    private val couponState = mutableStateOf(0L)

    private val checkoutCompleted = mutableStateOf<PhoneParentOrderDetailModel?>(null)

    /**
     * Submits one split-payment checkout for the current order, using the seat, AA or dish split
     * chosen in splitOrderType. Seat mode takes costs, discounts, dishes and fees from the seat
     * model; the other modes use the view model's own state.
     */
    fun splitOrderCheckout(checkoutFlag: Boolean) {
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            val order = orderDetail ?: return@launch
            val calculator = getFeeCalculator()
            // Set when any split payment is cash with an amount above zero; a null amount counts
            // as zero.
            var cashTarget = false
            splitPaymentInfos.forEach {
                if (it.value.enum == "cash" && (it.value.amount ?: 0) > 0) {
                    cashTarget = true
                }
            }
            // Stays null outside seat mode, so the later !! accesses are only reached inside
            // seat-mode branches.
            val seatOrderModel = when (splitOrderType.value) {
                SplitOrderType.seat -> getSeatOrderModel()
                else -> null
            }
            // first: seat numbers, second: split count, third: checkout method
            val mSplitNumRes = when (splitOrderType.value) {
                SplitOrderType.AA -> Triple(null, aaSplitCount.value, "split_by_aa")
                SplitOrderType.seat -> {
                    val splitSeatNumRes = getSeatOrderModel().seatNumber
                    Triple(splitSeatNumRes, null, "split_by_seats")
                }

                else -> {
                    val checkOutMethod =
                        orderDetail.getPayment()?.checkout_method
                    if (checkOutMethod.isNullOrBlank()) {
                        Triple(null, null, "split_by_dishes")
                    } else {
                        // Reached only after the blank check above, so checkout_method is
                        // non-blank here.
                        when (val checkoutMethod = orderDetail.getPayment()!!.checkout_method!!) {
                            "split_by_aa" -> Triple(null, 1, checkoutMethod)

                            "split_by_seats" -> {
                                // Distinct seat numbers of the order's dishes, sorted and
                                // comma-joined; dishes at seats 2, 1, 2 give "1,2".
                                val seatDishes =
                                    orderDishes.groupBy { it.dishesItem?.seat_number }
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
            val checkoutRes = checkoutRepository.splitCheckout(
                additionalCostList = if (splitOrderType.value == SplitOrderType.seat) seatOrderModel!!.unpaidAdditionalCostList
                    .map {
                        AdditionalCostsListModel(
                            name = it.name,
                            amount = it.amount,
                            tax = if (orderLocked) null else it.tax?.let { tax ->
                                TaxParamsModel(tax.amount, tax.name, tax.rate)
                            }
                        )
                    } else calculator.buildAdditionalCosts(additionalCostList),
                discountInfo = calculator.buildDiscountInfo(
                    if (splitOrderType.value == SplitOrderType.seat) seatOrderModel!!.discountReason else discountReason.value,
                    if (splitOrderType.value == SplitOrderType.seat) seatOrderModel!!.discountOtherReason else discountReasonOther.value,
                    shopPaymentSetting?.tax_setting
                ),
                dishList = applyDiscountDetailsToDishes(
                    mergeSameDishes(if (splitOrderType.value == SplitOrderType.seat) seatOrderModel!!.dishList else splitDishList),
                    getFeeCalculator().calcDiscountAmount()?.feeV2CalcOrderDiscountResultModel?.dishDiscountDetailList
                ),
                fare = CheckoutSplitFareModel(
                    splitAmountState.value,
                    paidAmount.value,
                    -(if (splitOrderType.value == SplitOrderType.seat) seatOrderModel!!.roundDownPrice.value else roundDownPriceState.value),
                    if (splitOrderType.value == SplitOrderType.seat) seatOrderModel!!.getPackageFeeBySelectedStatus() else calcPackageFee()
                ),
                paymentInfoList = splitPaymentInfos.map { it.value },
                orderId = order.id ?: "",
                shopId = shop?.shop_id ?: "",
                temporaryChargeList = if (splitOrderType.value == SplitOrderType.seat) seatOrderModel!!.temporaryChargeList else additionalCharges,
                additionalCost = calculator.buildExtraCost(),
                checkoutFlag = checkoutFlag,
                checkoutMethod = mSplitNumRes.third,
                splitCount = mSplitNumRes.second,
                seatNumbers = mSplitNumRes.first
            )
            // Only success moves loadState to Completed; on failure the error handlers decide what
            // the screen shows.
            checkoutRes.onSuccess {
                onSplitCheckoutSuccess(it.is_order_closed, cashTarget, splitAmountState.value)
                loadState.value = LoadState.Completed
            }.onFailure {
                handleSplitCheckoutError(it)
                afterSplitCheckoutFailed()
            }

        }
    }

    private val messageFlow: MutableSharedFlow<String> = MutableSharedFlow()

    fun getEventFlow(): SharedFlow<EventModel> {
        return eventFlow2
    }

    fun getOrderIdState(): MutableState<Long> {
        return baseAmount
    }

    /**
     * Polls the terminal's offline payment for orderNo and shows either success or the error. The
     * processing message stays visible while polling and is cleared afterwards in every outcome.
     */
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
                    // A status string that maps to neither PAID_FINISH nor WAIT_PAY is treated as
                    // a terminal failure and ends polling at once.
                    when (result) {
                        OfflinePayResultStatusEnum.PAID_FINISH -> {
                            return@withTimeoutOrNull it
                        }

                        OfflinePayResultStatusEnum.WAIT_PAY -> {
                            // Only a pending payment waits before the next query; delay is
                            // cancellable, so the timeout can end the wait.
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
            // Reached when every query returned WAIT_PAY; it is handled the same way as a timeout.
            return@withTimeoutOrNull null
        }
        // The block yields the paid model, the query's Throwable, or null on timeout or terminal
        // failure. Anything other than the paid model counts as a failure, and a null becomes a
        // plain RuntimeException for the error handler.
        if (asyncResultStr == null || asyncResultStr is Throwable) {
            handleCheckoutFail()
            handleResponseError(asyncResultStr as? Throwable ?: RuntimeException())
        } else {
            // 终端支付结果
            showPaymentSuccess(asyncResultStr as CheckoutOfflinePayResultModel)
        }
        errorMessage.value = ""
    }

}
