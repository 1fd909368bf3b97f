package com.fensaren.phone_checkout.checkout.view_model

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.phone_checkout.checkout.model.SplitOrderPayableListItemModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import com.fensaren.project_common.cache.AppCache
import app.cache2.AppConfig
import app.format.MoneyFormatter
import app.format.TimezoneDateManager
import kotlinx.coroutines.launch
import payment.buildDisplayName

class CheckoutViewModel : PrinterBaseViewModel(), DefaultLifecycleObserver {
    fun startPaxStorePay(paymentActivity: Activity) {
        viewModelScope.launch {
            // Look up the paired Pax Store terminal; without one, fall back to the test IP if it is set
            val userInfo = userRepository.getUserInfoFromLocal()
            // A missing local user gives an empty shop id, so the terminal lookup runs with "".
            val shopId = userInfo?.user?.shopId ?: ""
            val terminals = shopRepository.getThirdPartyTerminalListFromLocal(shopId)
            val paxStoreTerminal = terminals?.items?.find { it.method == "pax_store" }

            if (paxStoreTerminal == null) {
                // With no paired Pax Store terminal, a non-empty AppConfig.sessionId lets the
                // payment go on. An empty one flags the terminal as unavailable and stops before
                // any pre-checkout request.
                if (AppConfig.sessionId.isEmpty()) {
                    getPaxStoreUnavailable().value = true
                    return@launch
                }
                ToastUtils.showLong("use pax test ip " + AppConfig.sessionId)
            }

            getPayStatusMessage().value = StringUtils.getString(R.string.ghl_pay_awaiting_payment)
            // The terminal is contacted only after pre-checkout succeeds. The amount and record id
            // sent later come from this result.
            val preCheckout = requestPreCheckout()
            
            if (preCheckout.isSuccess) {
                val preCheckoutModel = preCheckout.getOrThrow()
                val currentChannel = getSplitPaymentInfos().first().value
                val paymentChannel = channelListOf(
                    currentChannel.enum,
                    currentChannel.method_enum
                )
                setPreCheckout(preCheckoutModel)
                // The amount is read back from the stored pre-checkout and is 0 when none is
                // stored. It goes to the terminal as the Long's decimal text, so 1250L is sent as
                // "1250".
                val amount = getPreCheckout()?.amount ?: 0L

                // Initialize Pax Store SDK
                val paxSiPayManager = paxSiPayManager()
                paxSiPayManager.initConnection(AppConfig.sessionId, AppConfig.appId)

                // Get the terminal serial number
                var terminalSerialNumber: String?
                var terminalName: String?
                
                val paxResult = paxSiPayManager.initPaxTerminal(
                    paymentActivity
                )
                // A failed terminal-info call does not stop the sale. Serial number and name are
                // then sent as empty strings.
                val paxResponse = paxResult.getOrNull()
                terminalSerialNumber = paxResponse?.sn ?: ""
                terminalName = paxResponse?.name ?: ""

                // Perform Pax Store payment
                val paxResult2 = paxSiPayManager.doCreditRequestForTransaction(
                    "01",
                    System.currentTimeMillis().toString(),
                    amount.toString())

                if (paxResult2.isSuccess){
                    val payResponse = paxResult2.getOrThrow()
                    val responseGlobalUid = payResponse.globalUid
                    val responseHostReferenceNumber = payResponse.hostReferenceNumber
                    val responseEcrReferenceNumber = payResponse.ecrReferenceNumber
                    val responseCardType = payResponse.cardType
                    val responseCardNo = payResponse.cardNo
                    val responseTransactionTime = payResponse.transactionTime
                    // The terminal's transaction time is parsed with the 14-digit pattern
                    // yyyyMMddHHmmss.
                    val transactionEpochMs = TimezoneDateManager.parseMillis(responseTransactionTime, "yyyyMMddHHmmss")

                    // Get current currency from MoneyFormatter
                    val currentCurrency = MoneyFormatter.getCurrency()

                    val response = checkoutRepository.submitPaxStoreCheckout(
                        orderAmount = amount,
                        orderCurrency = currentCurrency,
                        transactionId = responseGlobalUid,
                        hostReferenceNumber = responseHostReferenceNumber,
                        ecrReferenceNumber = responseEcrReferenceNumber,
                        cardType = responseCardType,
                        cardNo = responseCardNo,
                        paymentMethod = "Card",
                        paymentChannel = paymentChannel?.enum ?: "",
                        preCheckoutRecordId = getPreCheckout()?.preCheckoutRecordId ?: "",
                        shop_id = shopOf()?.shop_id ?: "",
                        terminalSerialNumber = terminalSerialNumber,
                        terminalName = terminalName,
                        authCode = payResponse.authCode,
                        edcType = payResponse.edcType,
                        entryMethod = payResponse.entryMethod,
                        transactionTimeEpochMs = transactionEpochMs,
                        terminalID = payResponse.terminalID,
                        transactionType = "sale"
                    )

                    if (response.isSuccess) {
                        val checkoutResponse = response.getOrThrow()

                        setPaymentSuccessTips(
                            PaymentSuccessDialogTipsModel(
                                totalAmount = amount,
                                paymentName = buildDisplayName("pax_store", "pax_store", "Card"),
                                channelMethod = responseCardType,
                                channelEnum = "",
                                timestamp = TimezoneDateManager.let {
                                    // The time format follows the 12/24-hour setting, either
                                    // "yyyy-MM-dd hh:mm a" or "yyyy-MM-dd HH:mm".
                                    it.formatMillis(System.currentTimeMillis(), if (it.getUse12Hour()) "yyyy-MM-dd hh:mm a" else "yyyy-MM-dd HH:mm")
                                },
                                cardNo = responseGlobalUid,
                                terminalSerialNumber = responseHostReferenceNumber,
                                terminalName = responseEcrReferenceNumber,
                                refundAble = (checkoutResponse.is_order_closed() ?: false)
                            )
                        )

                        // Without the seat dialog, checkout completes at once. With it, the
                        // swipe-card tips preference decides, and it defaults to enabled.
                        if (!getSeatDialogVisible().value) {
                            getPayStatusMessage().value = ""
                            getCheckoutCompleted().value = true
                        }
                        else {
                            getPayStatusMessage().value = ""

                            val tipsEnabled = AppCache.getBool(
                                paymentActivity,
                                "preference_key_tips_when_swipe_card",
                                defaultVal = true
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
                        // Failures from the terminal sale and from the checkout submit both go to
                        // handleCheckoutError.
                        response.exceptionOrNull()?.let { e -> handleCheckoutError(e) }
                    }

                } else {
                    paxResult2.exceptionOrNull()?.let { e -> handleCheckoutError(e) }
                }
            }
        }
    }

    fun getLoadState(): MutableState<LoadState> {
        return loadState
    }

    fun getInputText(): MutableState<String> {
        return inputText
    }

    fun refreshSplitPayables() {
        // The list is rebuilt from scratch, so repeated refreshes never duplicate rows.
        payableItems.clear()

        val payableAmount = getPayment(parentOrderDetail)?.payable_amount ?: 0L

        // Checkout state is cleared before the rows are rebuilt.
        clearCheckoutState()
        autoPrintFlagOf()

        // 初始可付数据
        var firstPayableAmount: Long
        if (getPayment(parentOrderDetail)?.checkout_method == "split_by_aa") {
            // For split_by_aa the unpaid row is the total minus payable_amount. For example, a
            // total of 10000 with payable_amount 4000 gives an unpaid row of 6000, and the 4000 is
            // added later as a paid row.
            firstPayableAmount = totalAmount.value - payableAmount
        } else if (getPayment(parentOrderDetail)?.checkout_method == "split_by_seats") {
            // For split_by_seats the unpaid row is the full total, and paid seat records follow
            // it.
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
        // Seat orders are filled only for split_by_seats. For every other method they stay empty
        // after the clear above.
        if (getPayment(parentOrderDetail)?.checkout_method == "split_by_seats") {
            // 填充已支付餐位单信息
            if (getPayment(parentOrderDetail) != null) {
                // Paid seat rows are appended in PayRecordSeatOrderComparator order, and a null
                // payable_amount counts as 0.
                getPayment(parentOrderDetail)?.pay_records?.sortedWith(PayRecordSeatOrderComparator())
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
                // A paid row is added only when payable_amount is above 0, so with 0 only the
                // unpaid row remains.
                payableItems.add(
                    SplitOrderPayableListItemModel(
                        amount = getPayment(parentOrderDetail)?.payable_amount ?: 0L,
                        isPaid = true,
                    )
                )
            }
        }
    }
}
