/*
 * Declares Retrofit calls for offline payment devices: listing a shop's devices, starting an
 * offline payment, querying its result, switching its device and cancelling it. All five send the
 * secret:delivery and url_key:domain_api_disoo headers and return BaseModel-wrapped bodies.
 */
package app.api.checkout

import com.fensaren.data.checkout.model.CheckoutOfflinePayResultModel
import com.fensaren.data.checkout.model.PayDeviceListModel
import com.fensaren.data.checkout.model.QueryOfflinePayResultModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PaymentDeviceApi {
    @GET("payment/v1/offline_pay/device/list/{shop_id}")
    @Headers("secret:delivery","url_key:domain_api_disoo")
    suspend fun getPayDeviceList(
        @Path("shop_id") shopId:String,
        @Query("platform") platform:String,
        @Query("method") method:String,
        @Query("is_check_connect") checkConnect:Boolean?=false,
    ):BaseModel<PayDeviceListModel>

    @Headers("secret:delivery","url_key:domain_api_disoo")
    @POST("payment/v1/offline_pay")
    suspend fun offlinePay(@Body body:Map<String,@JvmSuppressWildcards Any?>):BaseModel<CheckoutOfflinePayResultModel>

    @Headers("secret:delivery","url_key:domain_api_disoo")
    @POST("payment/v1/offline_pay/result/query")
    suspend fun queryOfflinePayResult(@Body body:Map<String,@JvmSuppressWildcards Any?>):BaseModel<QueryOfflinePayResultModel>

    //订单切换设备 POST payment/v1/offline_pay/change_device
    @Headers("secret:delivery","url_key:domain_api_disoo")
    @POST("payment/v1/offline_pay/change_device")
    suspend fun changeDevice(@Body body:Map<String,@JvmSuppressWildcards Any?>):BaseModel<Any>

    //取消订单 POST payment/v1/offline_pay/cancel
    @Headers("secret:delivery","url_key:domain_api_disoo")
    @POST("payment/v1/offline_pay/cancel")
    suspend fun cancelOfflinePay(@Body body:Map<String,@JvmSuppressWildcards Any?>):BaseModel<Any?>
}
