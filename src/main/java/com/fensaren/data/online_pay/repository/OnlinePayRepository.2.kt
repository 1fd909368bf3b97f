package com.fensaren.data.online_pay.repository

import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.exception.CheckoutSplitResponseDishesErrorException
import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.data.checkout.model.AdditionalCostsListModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.checkout.model.CheckoutSplitFareModel
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.checkout.model.CouponModel
import com.fensaren.data.checkout.model.DiscountInfoModel
import com.fensaren.data.checkout.model.DishesItemListModel
import com.fensaren.data.checkout.model.FareModel
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.order.exception.CloudPrinterEmptyException
import com.fensaren.data.order.exception.CloudPrinterOfflineException
import com.fensaren.data.order.exception.OrderStatusAbnormalException
import com.fensaren.data.order.exception.PaymentFailedException
import com.fensaren.data.order.exception.ShiftIsNotOpenException
import com.fensaren.module_data.R
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.CommonApiException
import api.ApiService
import app.log.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Wraps the online-pay endpoints and turns server result codes into Result values carrying domain
 * exceptions.
 */
class OnlinePayRepository(private val onlinePayApi: ApiService) {

    suspend fun preCheckout(
        additionalChargesList: List<AdditionalChargeModel>,
        additionalCostsList: List<AdditionalCostsListModel>,
        discountInfo: DiscountInfoModel,
        dishesItemList: List<DishesItemListModel>,
        fare: FareModel,
        orderId: String,
        platform: String,
        shopId: String,
        serviceFee: AdditionalCostsListModel? = null,
        crmUserId: String? = null,
        coupons: List<CouponModel>? = null,
        tips: Map<String, Any>? = null,
        checkoutMethod: String,
        aaNum: Int,
        seatNumber: String
    ): Result<PreCheckoutModel> {

        // The map takes only non-null values, so optional fields are added afterwards and left out
        // entirely when null instead of being sent as null.
        val params = mutableMapOf<String, Any>(
            "additional_charges_list" to additionalChargesList,
            "additional_costs_list" to additionalCostsList,
            "discount_info" to discountInfo,
            "dishes_item_list" to dishesItemList,
            "fare" to fare,
            "order_id" to orderId,
            "platform" to platform,
            "shop_id" to shopId,
            "aa_num" to aaNum,
            "seat_number" to seatNumber,
            "checkout_method" to checkoutMethod
        ).also { params ->
            serviceFee?.let { params["service_fee"] = serviceFee }
            crmUserId?.let { params["crm_user_id"] = crmUserId }
            coupons?.let { params["coupons"] = coupons }
            tips?.let { params["tips"] = tips }
        }

        return preCheckout(params)
    }

    /**
     * Any code not listed below, including an unexpected success without data, becomes a
     * CommonApiException.
     */
    suspend fun preCheckout(params: Map<String, Any>): Result<PreCheckoutModel> {
        // The call stack is captured here, before switching to Dispatchers.IO, so it records the
        // caller's frames rather than the IO worker's.
        val stackTrace = LogUtils.callStack()

        val response: BaseModel<PreCheckoutModel> = withContext(Dispatchers.IO) {
            requestBlock(
                onIO = { onlinePayApi.preCheckout(params) },
                onCallStack = stackTrace
            )
        }

        return when {
            // A zero code with null data is not a success: it falls through to the else branch and
            // fails with CommonApiException.
            response.code == 0 && response.data != null -> {
                Result.success(response.data!!)
            }

            response.code == 12009 -> {
                Result.failure(OrderStatusAbnormalException())
            }

            response.code == 12018 -> {
                // On 12018 the dishes the server rejected are read from the response body; the
                // list may be null.
                Result.failure(CheckoutSplitResponseDishesErrorException(errorDishes = response.data?.errorDishesItems))
            }

            response.code == 21011 || response.code == 21012 -> {
                Result.failure(PaymentFailedException(message = response.reason))
            }

            // 1014 replaces the server reason with a localized message, while 21011 and 21012 pass
            // response.reason through as is.
            response.code == 1014 -> {
                Result.failure(
                    PaymentFailedException(
                        message = StringUtils.getString(
                            R.string.ongoing_transaction_tips
                        )
                    )
                )

            }

            response.code == 28008 -> {
                Result.failure(ShiftIsNotOpenException())
            }
            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    suspend fun printPrePaid(
        params: Map<String, Any>,
        isPhone: Boolean,
    ): Result<PreCheckoutModel?> {
        // Captured before the dispatcher switch so the stack shows the caller, not the IO thread.
        val stackTrace = LogUtils.callStack()
        val response: BaseModel<PreCheckoutModel> = withContext(Dispatchers.IO) {
            // Both the online and offline print requests are passed; isPhone is forwarded as the
            // reprint switch.
            submitBlock(
                onHttpRequest = { onlinePayApi.preCheckoutWithPrint(params) },
                onHttpRequestAtOffline = { onlinePayApi.preCheckoutWithPrintAtOffline(params) },
                isEnableRePrint = isPhone,
                onCallStack = stackTrace
            )
        }
        return when (response.code) {
            0 -> {
                // Unlike preCheckout, a zero code succeeds even when data is null, which is why
                // this returns Result<PreCheckoutModel?>.
                Result.success(response.data)
            }
            15006 -> {
                Result.failure(CloudPrinterOfflineException())
            }
            27005 -> {
                Result.failure(CloudPrinterEmptyException())
            }
            28008 -> {
                Result.failure(ShiftIsNotOpenException())
            }
            else->{
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * Builds the pre-checkout-with-print body from split-checkout models and delegates to the map
     * overload.
     */
    suspend fun printPrePaid(
        additionalCostList: List<AdditionalCostsListModel> = emptyList(),
        discountInfo: DiscountInfoModel = DiscountInfoModel(),
        dishesItemList: List<CheckoutSplitDishesModel> = emptyList(),
        fare: CheckoutSplitFareModel,
        paymentInfoList: List<CheckoutSplitPaymentInfoModel>,
        orderId: String,
        shopId: String,
        changeMethod: String = "",
        additionalCharges: List<AdditionalChargeModel> = emptyList(),
        serviceFee: AdditionalCostsListModel? = null,
        ignoreCalculateDifference: Boolean = false,
        checkoutMethod: String,
        aaNum: Int? = null,
        seatNumber: String? = null,
        crmUserId: String? = null,
        coupons: List<CouponModel>? = null,
        tips: Map<String, Any>? = null,
        isPhone: Boolean = false
    ): Result<PreCheckoutModel?> {

        val params = mutableMapOf<String, Any>(
            "additional_costs_list" to additionalCostList,
            "discount_info" to discountInfo,
            "dishes_item_list" to dishesItemList,
            "fare" to fare,
            "order_id" to orderId,
            "shop_id" to shopId,
            "additional_charges_list" to additionalCharges,
            "checkout_method" to checkoutMethod
        ).also { params ->
            serviceFee?.let { it ->
                params["service_fee"] = it
            }

            // Unlike preCheckout, aa_num and seat_number are optional here and sent only when
            // given.
            aaNum?.let {
                params["aa_num"] = it
            }

            // A blank seat number is treated like a missing one and the key is omitted.
            seatNumber?.let {
                if (it.isNotBlank()) {
                    params["seat_number"] = it
                }
            }

            crmUserId?.let {
                params["crm_user_id"] = crmUserId
            }
            coupons?.let { params["coupons"] = coupons }
            tips?.let { params["tips"] = tips }

            aaNum?.let {
                params["aa_num"] = it
            }

            seatNumber?.let {
                if (it.isNotBlank()) {
                    params["seat_number"] = it
                }
            }
        }

        return printPrePaid(params, isPhone)
    }
}
