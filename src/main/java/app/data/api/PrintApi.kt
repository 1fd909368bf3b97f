/*
 * Declares Retrofit endpoints that send print jobs, plus a read of the cloud auto-print setting
 * and a list of cloud printers. Each print method posts a caller-built map and returns
 * BaseModel<Any>, so success is judged only from the wrapper. The o2oms paths send secret:merchant
 * and the orderpin paths secret:delivery, and every method adds url_key:domain_api_disoo.
 */
package app.data.api

import com.fensaren.data.order.model.cloud_print.CloudPrinterListModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface PrintApi {

    @POST("o2oms/dishes_order/v2/order/print")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun printDishesOrder(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @POST("o2oms/delivery/v1/order/print")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun printDeliveryOrder(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * One of three report-print paths; the caller picks v1, v2 or v3 by calling printReport,
     * printReportV2 or printReportV3.
     */
    @POST("orderpin/report/v1/report/print")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printReport(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @POST("orderpin/report/v2/report/print")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printReportV2(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Label printing has an orderpin/order path here and an orderpin/delivery path in
     * printDeliveryLabel.
     */
    @POST("orderpin/order/b/v3/printer/label/print")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printLabel(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * The "{shop_id}" placeholder and the @Path argument name are the same string. Renaming one
     * requires renaming the other.
     */
    @GET("orderpin/printer/v1/printer_setting/cloud/auto_print/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getAutoPrintSetting(@Path("shop_id") shopId: String): BaseModel<Map<String, Any>>

    @POST("orderpin/delivery/b/v1/printer/label/print")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printDeliveryLabel(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @POST("orderpin/report/v3/report/print")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printReportV3(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Apart from the raw Map from getAutoPrintSetting, the only method here that decodes into a
     * dedicated model.
     */
    @POST("orderpin/printer/v1/cloud_printer/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun listCloudPrinters(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<CloudPrinterListModel>
}
