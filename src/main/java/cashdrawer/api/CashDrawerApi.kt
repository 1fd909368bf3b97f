/*
 * Declares the Retrofit suspend endpoints for a shop's cash drawer: listing clerks, reading and
 * updating pay-in and pay-out settings, operating the drawer, querying operation records, and
 * opening a drawer through a cloud printer. Every response comes wrapped in BaseModel. Reads put
 * the shop id in the URL path, while writes and the record query send an untyped map as the
 * request body. Each call sends the same two fixed headers.
 */
package cashdrawer.api

import com.fensaren.data.cash_box.model.CashOperationModel
import com.fensaren.data.cash_box.model.ClerkListModel
import com.fensaren.data.cash_box.model.PayInOutOptionModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface CashDrawerApi {

    /**
     * The path has no leading slash, so Retrofit resolves it under the path of the configured base
     * URL rather than replacing that path.
     */
    @GET("orderpin/merchant_operation/v1/merchant_user/query/{shop_id}")
    @Headers(
        "secret:delivery", "url_key:domain_api_disoo"
    )
    suspend fun getMerchantClerks(@Path("shop_id") shopId: String): BaseModel<ClerkListModel>

    @GET("orderpin/merchant_operation/v1/cash_drawer_operation_setting/{shop_id}")
    @Headers(
        "secret:delivery", "url_key:domain_api_disoo"
    )
    suspend fun getPayInOutOptions(@Path("shop_id") shopId: String): BaseModel<PayInOutOptionModel>

    @POST("orderpin/merchant_operation/v1/cash_drawer_operation_setting/update")
    @Headers(
        "secret:delivery", "url_key:domain_api_disoo"
    )
    suspend fun updateCashDrawerSetting(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any?>

    @POST("orderpin/merchant_operation/v1/cash_drawer/operate")
    @Headers(
        "secret:delivery", "url_key:domain_api_disoo"
    )
    suspend fun operateCashDrawer(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any?>

    @POST("orderpin/merchant_operation/v1/cash_drawer/operation_record/query")
    @Headers(
        "secret:delivery", "url_key:domain_api_disoo"
    )
    suspend fun queryCashOperationRecords(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<CashOperationModel>

    @POST("orderpin/printer/v1/cloud_printer/open_box")
    @Headers(
        "secret:delivery", "url_key:domain_api_disoo"
    )
    suspend fun openCloudPrinterBox(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any?>

}
