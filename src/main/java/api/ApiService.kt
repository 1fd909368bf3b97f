package api

import com.fensaren.data.printer.model.CloudPrinterModel
import com.fensaren.data.printer.model.CustomCurrencySymbolModel
import com.fensaren.data.printer.model.NewReceiptTemplateModel
import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface ApiService {

    @POST("orderpin/order/b/v3/printer/print_content/query")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryPrintContent(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Map<String, Any>>

    @POST("orderpin/delivery/b/v1/order/print_content/query")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryDeliveryPrintContent(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Map<String, Any>>

    @POST("orderpin/printer/v1/local_printer/print_task/update")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun syncPrintTaskStatus(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Map<String, Any>>

    @POST("orderpin/printer/v1/local_printer/printer_info/upload")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun uploadLocalPrinterSetting(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @GET("orderpin/printer/v1/custom_currency_symbol/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getCustomCurrencySymbol(@Path("shop_id") shopId: String): BaseModel<CustomCurrencySymbolModel>

    @GET("orderpin/printer/v1/receipt_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryReceiptSetting(@Path("shop_id") shopId: String): BaseModel<ReceiptTemplateModel>

    @POST("orderpin/printer/v2/receipts_template/detail")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryReceiptsTemplateDetail(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<NewReceiptTemplateModel>

    @POST("orderpin/printer/v1/cloud_printer/test")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printerTest(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @POST("orderpin/printer/v1/cloud_printer/query")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryCloudPrinter(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<CloudPrinterModel?>

    @POST("orderpin/printer/v1/cloud_printer/qr_code/print")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun cloudPrintQrCode(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>
}
