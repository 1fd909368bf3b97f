/*
 * Wraps the checkout and payment-device endpoints behind suspend functions that each return a
 * Kotlin Result. Most methods call a helper on Dispatchers.IO, passing it the value of a
 * LogUtils.callStack() call. They then turn the response's numeric code into either a success
 * carrying its data or a typed exception the caller can branch on. The exceptions cover
 * unsupported methods, declined or partial payments, abnormal order status, dish errors, fee
 * differences and a closed shift. The default payment device id is kept in AppCache under a fixed
 * key, separate from the network calls.
 */
package com.fensaren.data.checkout.repository

import android.content.Context
import app.api.checkout.CheckoutApi
import app.api.checkout.PaymentDeviceApi
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.exception.CheckoutSplitResponseDishesErrorException
import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.data.checkout.model.AdditionalCostsListModel
import com.fensaren.data.checkout.model.CheckoutHistoryModel
import com.fensaren.data.checkout.model.CheckoutOfflinePayResultModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.checkout.model.CheckoutSplitFareModel
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.checkout.model.CheckoutSplitResultModel
import com.fensaren.data.checkout.model.DiscountInfoModel
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.model.PreOfflineCheckout
import com.fensaren.data.checkout.model.QueryOfflinePayResultModel
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.order.exception.FeeDifferenceException
import com.fensaren.data.order.exception.NotSupportPaymentMethodException
import com.fensaren.data.order.exception.OrderStatusAbnormalException
import com.fensaren.data.order.exception.PartialPaymentFailedException
import com.fensaren.data.order.exception.PaymentFailedException
import com.fensaren.data.order.exception.ShiftIsNotOpenException
import com.fensaren.module_data.R
import com.fensaren.project_common.cache.AppCache
import com.fensaren.project_common.net.CommonApiException
import app.format.MoneyFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.checkout.calc.PaymentChannelUtils
import app.log.LogUtils

/**
 * 获取账台数据
 */
class CheckoutRepository(
    private val context: Context,
    internal val checkoutApi: CheckoutApi,
    internal val ghlPayApi: PaymentDeviceApi
) {

    /**
     * 获取账台历史记录
     */
    suspend fun getCheckoutHistory(orderId: String, shopId: String): Result<List<CheckoutHistoryModel>?> {
        // Success needs only code 0, so a response with code 0 but no data or items yields
        // success(null) rather than a failure.
        LogUtils.callStack()
        val result = withContext(Dispatchers.IO) { getCheckoutHistoryOrError(LogUtils.callStack(), orderId, shopId) }
        return if (result.code == 0) Result.success(result.data?.items) else Result.failure(CommonApiException())
    }

    /**
     * 获取默认GHL公网POS外接设备
     */
    suspend fun getDefaultPayDeviceId() = AppCache.getString(context, "key_ghl_default_pay_wan_device", "")

    /**
     * 保存默认GHL公网POS外接设备
     */
    suspend fun saveDefaultPayDeviceId(deviceId: String) {
        // The key must stay identical to the one read by getDefaultPayDeviceId, or saved devices
        // will never be found.
        AppCache.saveString(context, "key_ghl_default_pay_wan_device", deviceId)
    }

    /**
     * 获取GHL公网支付设备列表
     */
    suspend fun getGhlWanPayDeviceList(shopId: String, platform: String, method: String): Result<List<PayDeviceListItemModel>> {
        // Succeeds only when code is 0 and the device list is non-empty, so an empty list is
        // reported as a CommonApiException, the same as a failed call.
        LogUtils.callStack()
        val result = withContext(Dispatchers.IO) { getGhlWanPayDeviceListOrError(LogUtils.callStack(), shopId, platform, method) }
        if (result.code == 0) {
            val list = result.data?.device_list
            if (!list.isNullOrEmpty()) {
                return Result.success(list.map {
                    // 由于 device list 接口返回的没法区分是否是 dime
                    // 所以 dime 设备类型主要通过入口来区分
                    val deviceName = when {
                        // Only these platforms keep the device name from the response. For
                        // example, with platform "adyen" the item's name is copied, but for any
                        // platform not listed here every item gets an empty name.
                        PaymentChannelUtils.dimeChannelNames.contains(platform) ||
                            platform == "stripe" ||
                            platform == "adyen" ||
                            platform == "sunbay" -> {
                            it.name
                        }
                        else -> {
                            ""
                        }
                    }
                    // Data cannot be null here because the list was read from it. The
                    // response-level is_need_cancel flag is copied onto every item.
                    PayDeviceListItemModel(it.device_id, result.data!!.is_need_cancel, deviceName)
                })
            }
        }
        return Result.failure(CommonApiException())
    }

    /**
     * 离线支付切换设备
     */
    suspend fun offlinePayChangeDevice(currency: String, preCheckoutModel: PreCheckoutModel, paymentChannel: String, shopId: String): Result<Any> {
        // Code 21013 becomes a PaymentFailedException with the server's reason. Any other non-zero
        // code folds msg and reason into one CommonApiException message.
        LogUtils.callStack()
        val result = withContext(Dispatchers.IO) { offlinePayChangeDeviceCall(LogUtils.callStack(), preCheckoutModel, paymentChannel, currency, shopId, this@CheckoutRepository) }
        return when (result.code) {
            0 -> {
                // The success value is just the response code, which is always 0 on this branch.
                Result.success(result.code)
            }
            21013 -> {
                Result.failure(PaymentFailedException(result.reason))
            }
            else -> {
                Result.failure(CommonApiException("${result.msg} ${result.reason}"))
            }
        }
    }

    /**
     * 订单离线支付
     */
    suspend fun offlinePayCheckout(
        accountNo: String = "",
        deviceId: String? = null,
        currency: String = MoneyFormatter.currency,
        amount: Long,
        paymentId: String?,
        tipsAmount: Long? = null,
        commissionFeeAmount: Long? = null,
        commissionFeeName: String? = null,
        paymentChannel: String = "",
        paymentMethod: String = "",
        paymentRecordId: String? = null,
        innerCheckoutData: Map<String, Any> = emptyMap(),
        shopId: String,
        isLastCheckout: Boolean, // 是否是最后一次结账
        edcType: String? = null
    ): Result<CheckoutOfflinePayResultModel> {
        // The helper receives its arguments in a different order from this method's parameters.
        // When changing either signature, check each positional argument against the helper. The
        // repository itself is passed last.
        LogUtils.callStack()
        val result = withContext(Dispatchers.IO) {
            offlinePayCheckoutCall(
                LogUtils.callStack(),
                amount,
                paymentId,
                paymentChannel,
                currency,
                innerCheckoutData,
                shopId,
                isLastCheckout,
                accountNo,
                deviceId,
                paymentMethod,
                tipsAmount,
                commissionFeeAmount,
                commissionFeeName,
                edcType,
                paymentRecordId,
                this@CheckoutRepository
            )
        }
        // Code 0 with null data does not succeed. It matches no branch below and ends as a
        // CommonApiException built from msg and reason.
        return if (result.code == 0 && result.data != null) {
            Result.success(result.data!!)
        } else {
            when (result.code) {
                21010 -> {
                    Result.failure(NotSupportPaymentMethodException())
                }
                21011 -> {
                    // 区分部分授权被拒与普通支付失败
                    val e = if (result.data?.thirdPartyResponse?.status_code == "1012" && result.data?.thirdPartyResponse?.host_response_code == "002" && result.data?.thirdPartyResponse?.host_response_message == "PARTIAL APPROVAL DECLINE") {
                        PartialPaymentFailedException(result.reason)
                    } else {
                        null
                    } ?: PaymentFailedException(
                        result.reason,
                        result.data?.payment_record_id
                    )
                    Result.failure(e)
                }
                21012 -> {
                    Result.failure(PaymentFailedException(result.reason))
                }
                12009 -> {
                    Result.failure(OrderStatusAbnormalException())
                }
                12018 -> {
                    // The server's list of problem dishes is passed on so the caller can show
                    // which items failed.
                    Result.failure(CheckoutSplitResponseDishesErrorException(result.data?.error_dishes_items))
                }
                28008 -> {
                    Result.failure(ShiftIsNotOpenException())
                }
                else -> {
                    Result.failure(CommonApiException("${result.msg} ${result.reason}"))
                }
            }
        }
    }

    /**
     * 订单离线支付
     */
    suspend fun offlinePayCheckout(
        accountNo: String = "",
        deviceId: String? = null,
        currency: String = MoneyFormatter.currency,
        preCheckoutModel: PreCheckoutModel = PreCheckoutModel(),
        paymentChannel: String = "",
        paymentMethod: String = "",
        shopId: String,
        isLastCheckout: Boolean // 是否是最后一次结账
    ): Result<CheckoutOfflinePayResultModel> {
        // Delegates to the overload that takes an explicit Long amount. A missing onceAmount
        // becomes 0L, and the pre-checkout record id is sent as paymentId. innerCheckoutData,
        // paymentRecordId and edcType fall back to that overload's defaults.
        return offlinePayCheckout(
            accountNo,
            deviceId,
            currency,
            preCheckoutModel.onceAmount ?: 0L,
            preCheckoutModel.preCheckoutRecordId,
            preCheckoutModel.tipsAmount,
            preCheckoutModel.commissionFeeAmount,
            preCheckoutModel.commissionFeeName,
            paymentChannel,
            paymentMethod,
            shopId = shopId,
            isLastCheckout = isLastCheckout
        )
    }

    /**
     * 拆单全额支付
     */
    suspend fun orderSplitCheckout(
        additionalCostList: List<AdditionalCostsListModel> = emptyList(),
        discountInfo: DiscountInfoModel = DiscountInfoModel(),
        dishesItemList: List<CheckoutSplitDishesModel> = emptyList(),
        fare: CheckoutSplitFareModel,
        paymentInfoList: List<CheckoutSplitPaymentInfoModel>,// 多种支付方式
        orderId: String,
        shopId: String,
        changeMethod: String = "",
        additionalCharges: List<AdditionalChargeModel> = emptyList(),
        serviceFee: AdditionalCostsListModel? = null,
        ignoreCalculateDifference: Boolean = false,
        checkoutMethod: String,
        aaNum: Int? = null,
        seatNumber: String? = null
    ): Result<CheckoutSplitResultModel> {
        // runCatching followed by getOrThrow rethrows anything the helper throws. Exceptions
        // therefore reach the caller directly instead of arriving as Result.failure.
        LogUtils.callStack()
        val result = withContext(Dispatchers.IO) {
            kotlin.runCatching {
                orderSplitCheckoutCall(
                    LogUtils.callStack(),
                    additionalCostList,
                    discountInfo,
                    dishesItemList,
                    fare,
                    ignoreCalculateDifference,
                    orderId,
                    paymentInfoList,
                    shopId,
                    changeMethod,
                    additionalCharges,
                    checkoutMethod,
                    serviceFee,
                    aaNum,
                    seatNumber
                )
            }.getOrThrow()
        }
        // As in offlinePayCheckout, code 0 without data reaches the else branch. Here that branch
        // yields a CommonApiException with no message.
        return if (result.code == 0 && result.data != null) {
            Result.success(result.data!!)
        } else {
            when (result.code) {
                // Both codes are reported the same way here, so a split checkout does not
                // distinguish partial-approval declines.
                21011, 21012 -> {
                    Result.failure(PaymentFailedException(result.reason))
                }
                12009 -> {
                    Result.failure(OrderStatusAbnormalException())
                }
                12018 -> {
                    Result.failure(CheckoutSplitResponseDishesErrorException(result.data?.error_dishes_items))
                }
                1014 -> {
                    // This message comes from a string resource rather than from the server's
                    // reason.
                    Result.failure(PaymentFailedException(StringUtils.getString(R.string.ongoing_transaction_tips)))
                }
                12025 -> {
                    // Carries the amount the backend says it received, or 0 if the response omits
                    // it, so the caller can compare it with its own total.
                    Result.failure(FeeDifferenceException(result.data?.backend_receive_amount ?: 0L))
                }
                28008 -> {
                    Result.failure(ShiftIsNotOpenException())
                }
                else -> {
                    Result.failure(CommonApiException())
                }
            }
        }
    }

    /**
     * 更新小费记录
     */
    suspend fun orderTipsUpdate(amount: Long, checkoutRecordId: String, paymentMethod: String, shopId: String, transactionId: String = ""): Result<Any> {
        // The helper takes shopId before paymentMethod, the reverse of this method's parameters.
        // transactionId defaults to an empty value when not supplied.
        LogUtils.callStack()
        val result = withContext(Dispatchers.IO) { orderTipsUpdateCall(LogUtils.callStack(), amount, checkoutRecordId, shopId, paymentMethod, transactionId) }
        return when (result.code) {
            0 -> {
                Result.success(result.code)
            }
            else -> {
                Result.failure(CommonApiException("${result.msg} ${result.reason}"))
            }
        }
    }

    /**
     * 离线经营记录（账台前）
     */
    suspend fun preOfflineCheckout(amount: Long, currency: String, externalPaymentId: String, externalPaymentId2: String, externalPaymentId3: String? = null, externalChannel: String, paymentNo: String, paymentForm: String, paymentChannel: String, paymentId: String, shopId: String, deviceId: String, deviceName: String, authCode: String, edcType: String, entryMethod: String, transactionTime: Long, terminalID: String, paymentSubChannel: String = "", rrn: String = "", externalPayStatus: String? = null, isLastCheckout: Boolean? = null): Result<PreOfflineCheckout> {
        // Required fields are always written to the request body. The optional fields below are
        // added only when present.
        val postData = mutableMapOf<String, Any>()
            postData.apply {
                put("amount", amount)
                put("currency", currency)
                put("external_payment_id", externalPaymentId)
                put("external_payment_id2", externalPaymentId2)
                put("external_channel", externalChannel)
                put("payment_no", paymentNo)
                put("payment_form", paymentForm)
                put("payment_channel", paymentChannel)
                put("payment_id", paymentId)
                put("shop_id", shopId)
                put("device_id", deviceId)
                put("device_name", deviceName)
                put("auth_code", authCode)
                put("edc_type", edcType)
                put("entry_method", entryMethod)
                put("transaction_time", transactionTime)
                put("terminal_id", terminalID)
                // externalPaymentId3, isLastCheckout and externalPayStatus are nullable, so their
                // keys are left out of the body when they are null.
                externalPaymentId3?.let { put("external_payment_id3", externalPaymentId3) }
                isLastCheckout?.let { put("is_last_checkout", it) }
                // paymentSubChannel and rrn are non-nullable Strings, so these let blocks always
                // run and both keys are sent on every call, including with their default values.
                paymentSubChannel?.let { put("payment_sub_channel", it) }
                rrn?.let { put("rrn", it) }
                externalPayStatus?.let { put("external_pay_status", externalPayStatus) }
            }
        LogUtils.callStack()
        val result = withContext(Dispatchers.IO) {
            preOfflineCheckoutErrorHandler(LogUtils.callStack(), postData)
        }
        // Any response that lacks code 0 or data becomes a message-less CommonApiException, so
        // callers cannot tell server errors apart here.
        return if (result.code == 0 && result.data != null) {
            Result.success(result.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 查询离线经营结果
     */
    suspend fun queryOfflinePayResult(paymentRecordId: String, shopId: String): Result<QueryOfflinePayResultModel> {
        LogUtils.callStack()
        // Here the call-stack value is the helper's last argument, not its first as in the other
        // calls. Success again requires both code 0 and non-null data.
        val result = withContext(Dispatchers.IO) { queryOfflinePayResultErrorHandler(paymentRecordId, shopId, LogUtils.callStack()) }
        return if (result.code == 0 && result.data != null) {
            Result.success(result.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }
}
