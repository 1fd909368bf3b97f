/*
 * Declares the Retrofit endpoints that the checkout flow calls. They cover checkout records,
 * pre-checkout, ECR device lock and unlock, split-bill checkout and edits, tips, receipts and gift
 * cards, dictionary and permission lookups, and failed-capture uploads. Each is a suspend function
 * that returns the response body wrapped in BaseModel, and each sends two fixed headers, secret
 * and url_key. queryDict and checkUserPermissions send secret:merchant, while every other method
 * here sends secret:delivery. A non-2xx HTTP status makes Retrofit throw HttpException instead of
 * returning a BaseModel.
 */
package app.api.checkout

import com.fensaren.data.checkout.model.BillCheckoutResultModel
import com.fensaren.data.checkout.model.BillSplitResultModel
import com.fensaren.data.checkout.model.CheckoutHistoryModel
import com.fensaren.data.checkout.model.CheckoutSplitResultModel
import com.fensaren.data.checkout.model.DictQueryModel
import com.fensaren.data.checkout.model.PreOfflineCheckout
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every method except listCheckoutHistory takes a plain Map<String, Any?> body. The map keys are
 * therefore the only request contract for each endpoint, and nothing checks them at compile time.
 */
interface CheckoutApi {
    /**
     * order_id is substituted into the path segment, which Retrofit URL-encodes by default.
     * shop_id is appended as a query parameter, so both strings must be non-null.
     */
    @Headers("secret:delivery","url_key:domain_api_disoo")
    @GET("orderpin/order/b/v3/checkout_record/list/{order_id}")
    suspend fun listCheckoutHistory(
        @Path("order_id") orderId:String,
        @Query("shop_id") shopId:String,
    ):BaseModel<BaseListModel<CheckoutHistoryModel>>



    @Headers("secret:delivery","url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/pre_checkout/checkout")
    suspend fun preOfflineCheckout(@Body body:Map<String,@JvmSuppressWildcards Any?>):BaseModel<PreOfflineCheckout>


    // ecr设备
    @Headers("secret:delivery","url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/checkout/ecr/lock")
    suspend fun lockEcr(@Body body:Map<String,@JvmSuppressWildcards Any?>):BaseModel<Any?>

    //ecr设备解锁
    @Headers("secret:delivery","url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/checkout/ecr/unlock")
    suspend fun unlockEcr(@Body body:Map<String,@JvmSuppressWildcards Any?>):BaseModel<Any?>

    //拆单结账
    @Headers("secret:delivery","url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/split_checkout")
    suspend fun splitCheckout(@Body body:Map<String,@JvmSuppressWildcards Any?>):BaseModel<CheckoutSplitResultModel>

    //拆单结账-- 提交
    @Headers("secret:delivery","url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/split_checkout_bill/checkout")
    suspend fun checkoutSplitBill(@Body body:Map<String,@JvmSuppressWildcards Any?>):BaseModel<BillCheckoutResultModel>

    //拆单结账-- 修改
    @Headers("secret:delivery","url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/split_checkout_bill/edit")
    suspend fun editSplitBill(@Body body:Map<String,@JvmSuppressWildcards Any?>):BaseModel<BillSplitResultModel>

    //查询字典
    @Headers("secret:merchant","url_key:domain_api_disoo")
    @POST("o2oms/dict/v1/query")
    suspend fun queryDict(@Body body:Map<String,@JvmSuppressWildcards Any?>):BaseModel<DictQueryModel>

    //小费录入
    @Headers("secret:delivery","url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/tips/enter")
    suspend fun enterTips(@Body body:Map<String,@JvmSuppressWildcards Any?>):BaseModel<Any>

    //发送邮箱 email_receipt
    @Headers("secret:delivery","url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/checkout/email_receipt/send")
    suspend fun sendEmailReceipt(@Body body:Map<String,@JvmSuppressWildcards Any?>):BaseModel<Any>

    //发送短信  sms_receipt
    @Headers("secret:delivery","url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/checkout/sms_receipt/send")
    suspend fun sendSmsReceipt(@Body body:Map<String,@JvmSuppressWildcards Any?>):BaseModel<Any>

    //发送礼品卡  gift_card
    @Headers("secret:delivery","url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/checkout/gift_card/send")
    suspend fun sendGiftCard(@Body body:Map<String,@JvmSuppressWildcards Any?>):BaseModel<Any>

    //更新订单 tip
    @Headers("secret:delivery","url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/order/tips/update")
    suspend fun updateOrderTips(@Body body:Map<String,@JvmSuppressWildcards Any?>):BaseModel<Any?>


    //检查用户权限
    @Headers("secret:merchant","url_key:domain_api_disoo")
    @POST("o2oms/user/v2/permission/check_user_permissions")
    suspend fun checkUserPermissions(@Body body:Map<String,@JvmSuppressWildcards Any?>):BaseModel<Any>


    //上传 capture_failed
    @Headers("secret:delivery","url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/checkout_record/capture_failed/upload")
    suspend fun uploadCaptureFailed(@Body body:Map<String,@JvmSuppressWildcards Any?>):BaseModel<Any>

}
