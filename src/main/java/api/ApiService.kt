/*
 * Declares Retrofit suspend calls for print content, printers, delivery orders and settings,
 * pre-checkout and online payment. Each call either POSTs a map body, serialized by the converter
 * the Retrofit instance carries, or GETs with values placed in the path or query.
 * @JvmSuppressWildcards keeps the map's value type as plain Any, so Retrofit accepts the parameter
 * type. Every call sends secret and url_key request headers: getDeliveryList sends secret merchant
 * and all the others send secret delivery. Replies arrive wrapped in BaseModel, and a non-2xx
 * status is thrown from the call as an HttpException.
 */
package api

import com.fensaren.data.checkout.model.CheckoutRecordList
import com.fensaren.data.delivery.orderpin.model.DeliveryListModel
import com.fensaren.data.delivery.orderpin.model.DeliverySettingModel
import com.fensaren.data.online_pay.model.CreateOnlinePayModel
import com.fensaren.data.online_pay.model.OnlinePayRecordListModel
import com.fensaren.data.online_pay.model.PaymentChannelModel
import com.fensaren.data.online_pay.model.PaymentDirectResultModel
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.online_pay.model.QueryOnlinePayModel
import com.fensaren.data.printer.model.CloudPrinterModel
import com.fensaren.data.printer.model.CustomCurrencySymbolModel
import com.fensaren.data.printer.model.NewReceiptTemplateModel
import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    /**
     * Print content of an in-store order on the v3 path; the reply stays an untyped map for the
     * caller to read.
     */
    @POST("orderpin/order/b/v3/printer/print_content/query")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryPrintContent(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Map<String, Any>>

    /**
     * Same body and reply shape as queryPrintContent, but for delivery orders on the delivery v1
     * path.
     */
    @POST("orderpin/delivery/b/v1/order/print_content/query")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryDeliveryPrintContent(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Map<String, Any>>

    @POST("orderpin/printer/v1/local_printer/print_task/update")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun syncPrintTaskStatus(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Map<String, Any>>

    /**
     * Uploads the settings of locally attached printers; the reply data is left untyped.
     */
    @POST("orderpin/printer/v1/local_printer/printer_info/upload")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun uploadLocalPrinterSetting(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * shopId fills the {shop_id} path segment and is URL-encoded by Retrofit.
     */
    @GET("orderpin/printer/v1/custom_currency_symbol/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getCustomCurrencySymbol(@Path("shop_id") shopId: String): BaseModel<CustomCurrencySymbolModel>

    /**
     * Receipt setting in the v1 model, looked up by path; queryReceiptsTemplateDetail returns the
     * v2 model and takes its keys in a body.
     */
    @GET("orderpin/printer/v1/receipt_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryReceiptSetting(@Path("shop_id") shopId: String): BaseModel<ReceiptTemplateModel>

    @POST("orderpin/printer/v2/receipts_template/detail")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryReceiptsTemplateDetail(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<NewReceiptTemplateModel>

    /**
     * Asks the server to run a test print on the cloud printer described by the body.
     */
    @POST("orderpin/printer/v1/cloud_printer/test")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printerTest(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * The data type is nullable, so a successful reply may still hold no printer.
     */
    @POST("orderpin/printer/v1/cloud_printer/query")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryCloudPrinter(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<CloudPrinterModel?>

    @POST("orderpin/printer/v1/cloud_printer/qr_code/print")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun cloudPrintQrCode(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Void as the data type means no payload is read from the reply.
     */
    @POST("orderpin/delivery/b/v2/order/action")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun actionForDeliveryOrderV2(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Void>

    /**
     * The only call here on the o2oms path with secret merchant; it returns orders not yet closed.
     */
    @POST("o2oms/delivery/v1/order/unclosed/list")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getDeliveryList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<DeliveryListModel>

    /**
     * Read side of the delivery setting; updateDeliverySetting writes it back and returns only the
     * wrapper.
     */
    @POST("orderpin/delivery/b/v1/delivery_setting/query")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getDeliverySetting(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<DeliverySettingModel>

    @POST("orderpin/delivery/b/v1/delivery_setting/update")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updateDeliverySetting(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Creates a pre-checkout; its PreCheckoutModel reply type is shared with both print calls
     * below.
     */
    @POST("orderpin/order/b/v1/pre_checkout/create")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun preCheckout(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<PreCheckoutModel>

    @POST("orderpin/order/b/v1/pre_checkout/detail")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun preCheckoutDetail(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<CheckoutRecordList>

    /**
     * printPrePaid and phonePrintPrePaid take the same body and reply type and differ only in
     * path.
     */
    @POST("orderpin/order/b/v1/pre_checkout/print")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printPrePaid(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<PreCheckoutModel>

    @POST("orderpin/order/b/v1/pre_checkout/phone_print")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun phonePrintPrePaid(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<PreCheckoutModel>

    /**
     * Starts an online payment; the three calls after it return the payment's status, direct
     * result and records, each keyed by the body map.
     */
    @POST("orderpin/payment/b/v1/online_pay/create")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun createOnlinePay(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<CreateOnlinePayModel>

    @POST("orderpin/payment/b/v1/online_pay/query")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryOnlinePay(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<QueryOnlinePayModel>

    @POST("orderpin/payment/b/v1/online_pay/direct_result")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getPaymentDirectResult(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<PaymentDirectResultModel>

    @POST("orderpin/payment/b/v1/online_pay/records")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getOnlinePayRecords(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OnlinePayRecordListModel>

    /**
     * shopId goes into the path, while channelType and language are added as the channel_type and
     * language query values.
     */
    @GET("orderpin/payment/b/v1/payment_channel/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getPaymentChannel(@Path("shop_id") shopId: String, @Query("channel_type") channelType: String, @Query("language") language: String): BaseModel<BaseListModel<PaymentChannelModel>>
}
