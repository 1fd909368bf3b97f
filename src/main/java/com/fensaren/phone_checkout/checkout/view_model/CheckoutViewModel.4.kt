package com.fensaren.phone_checkout.checkout.view_model

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.viewModelScope
import com.fensaren.data.checkout.model.CheckoutOfflinePayResultModel
import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel
import com.fensaren.phone_checkout.checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.phone_checkout.checkout.model.SplitOrderType
import com.fensaren.phone_checkout.split_order.model.SplitOrderResultModel
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import app.cache2.AppConfig
import app.format.TimezoneDateManager
import checkout.split2.BaseFeeCalculator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import app.checkout.calc.PaymentChannelUtils
import printer2.PrinterHelper
import util.BoolUtils

class CheckoutViewModel(
    private val onlinePayRepository: OnlinePayRepository,
) : PrinterBaseViewModel(), DefaultLifecycleObserver {

    private var isCheckoutReset = false

    // 配置支付
    private var feeCalculator: BaseFeeCalculator? = null
    private var cachedPackageFee: Long = 0L

    val isPayDialogShown = mutableStateOf(false)
    var paymentSuccessTips: PaymentSuccessDialogTipsModel? = null

    var parentOrderDetail: PhoneParentOrderDetailModel? = null
    var splitPaymentInfo: CheckoutSplitPaymentInfoModel? = null

    var isPaying = false
    var retryCount = 0
    var payScope: CoroutineScope? = null

    val toastMessage: MutableSharedFlow<String> = MutableStateFlow("")

    val status = mutableStateOf("")

    var splitAdditionalCosts: MutableList<CheckoutSplitAdditionalCostModel> = mutableListOf()

    var splitDishes: MutableList<CheckoutSplitDishesModel> = mutableListOf()

    fun openCashBox() {
        viewModelScope.launch {
            // 先刷新当前店铺的打印机列表，再打开钱箱
            PrinterHelper.updatePrinters(printerRepository.getPrinters(currentShop?.shop_id ?: ""))
            cashBoxRepository.openCashBox(currentShop?.shop_id ?: "")
        }
    }

    fun showPaymentSuccess(model: CheckoutOfflinePayResultModel) {
        // Missing fields fall back to amount 0, the current time, payment_id when
        // external_payment_id is null, and false for is_order_closed.
        paymentSuccessTips = PaymentSuccessDialogTipsModel(
            model.amount ?: 0L,
            PaymentChannelUtils.getPaymentChannelName(
                model.payment_channel ?: "", model.payment_sub_channel, model.payment_form
            ),
            model.external_channel ?: "",
            model.terminal_invoice_number ?: "",
            TimezoneDateManager.formatTime(
                model.payment_time ?: System.currentTimeMillis(),
                if (TimezoneDateManager.is12HourFormat()) "yyyy-MM-dd hh:mm a" else "yyyy-MM-dd HH:mm"
            ),
            model.external_payment_id ?: model.payment_id,
            isOrderClosed = BoolUtils.orFalse(model.is_order_closed)
        )
        // The dialog is shown only after paymentSuccessTips is filled, so it never reads a null
        // model.
        isPayDialogShown.value = true
    }

    fun applySplitOrder(splitOrderResult: SplitOrderResultModel) {
        cachedPackageFee = splitOrderResult.packageFee

        isCheckoutReset = true
        splitAmount.value = 0L
        totalAmount2.value = 0
        resetOrderDiscount()
        resetSplitState()
        // The lists are cleared and refilled in place, so existing references to them see the new
        // split.
        splitAdditionalCosts.clear()
        splitAdditionalCosts.addAll(splitOrderResult.split_additional_costs)
        splitDishes.clear()
        splitDishes.addAll(splitOrderResult.split_dishes)
        // Drop payment info from the previous split so it is not reused.
        splitPaymentInfo = null
        clearCheckoutState()
        hidePayDialog()
        refreshAutoPrint()
    }

    /**
     * Must be assigned before applySplitOrder runs, because that method writes splitAmount.value
     * and an unassigned lateinit property throws.
     */
    lateinit var splitAmount: MutableState<Long>
    val totalAmount2 = mutableStateOf(0L)
    var amountInput by mutableStateOf("")

    val checkoutEnabled = mutableStateOf(false)
    val isProcessing = mutableStateOf(false)

    var autoPrint by mutableStateOf(false)
    var isAutoPrint by mutableStateOf<Boolean?>(null)

    var discountValue: String? = null

    fun getExpandedState(): MutableState<Boolean> {
        return expandedState
    }

    private val expandedState = mutableStateOf(false)
    private val seatCount = mutableStateOf(0)
    val seatCount2 = mutableStateOf(0)
    val splitOrderType: MutableState<SplitOrderType?> = mutableStateOf(null)
    val checkoutCount = mutableStateOf(0)

    var deviceIdentifier: String? = null

    /**
     * Returns totalAmount2, not splitAmount, so callers observe the value that applySplitOrder
     * resets to 0.
     */
    fun getSplitAmountState(): MutableState<Long> {
        return totalAmount2
    }

    /**
     * Reports checkoutEnabled, not any printer query.
     */
    fun isPrinterConnected(): Boolean = checkoutEnabled.value

    fun phoneStartWanPay(
        activity: Activity, paymentMethod: String, clientRefNo: String?, signature: String?
    ) { // 先获取checkout信息，payment_id, total_price等等
        viewModelScope.launch {
            // The pre-checkout result must be stored before devices are listed. A failure here is
            // routed to handlePayError and no device lookup happens.
            fetchPreCheckout()
                .onSuccess { preCheckout ->
                    setPreCheckout(preCheckout)
                    checkoutRepository.getGhlWanPayDeviceList(
                        currentShop?.shop_id ?: "",
                        paymentMethod,
                        signature ?: ""
                    ).onSuccess { list ->
                        getPayDevices().clear()
                        getPayDevices().addAll(list)
                        // With exactly one device, payment starts directly and no dialog is shown.
                        if (list.size == 1) {
                            payWithDevice(list.first().device_id)
                        } else {
                            // 没有指定设备时使用默认设备，找不到则让用户选择
                            val deviceId = clientRefNo ?: checkoutRepository.getDefaultPayDeviceId()
                            if (deviceId.isNotBlank()) {
                                val device = list.firstOrNull { it.device_id == deviceId }
                                if (device == null) {
                                    showPayDeviceDialog()
                                } else {
                                    payWithDevice(device.device_id)
                                }
                            } else {
                                showPayDeviceDialog()
                            }
                        }
                    }
                }
                .onFailure {
                    handlePayError(it)
                }
        }
    }

    fun isLoading(): Boolean = isProcessing.value

    suspend fun paxTransactionAdjust(
        context: Context, requestGlobalUid: String, requestTipAmount: String
    ): Result<PaxSiPayResponseModel> {
        // Comm settings are reapplied from AppConfig before every adjust, so a changed host or
        // port takes effect on the next call.
        getFeeHelper().updateCommSetting(AppConfig.paxHost(), AppConfig.paxPort())
        return getFeeHelper().doCreditRequestForAdjustTips(
            context, requestGlobalUid, requestTipAmount
        )
    }

}
