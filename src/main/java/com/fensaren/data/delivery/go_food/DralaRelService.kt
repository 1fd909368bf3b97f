/*
 * Declares the Retrofit endpoints used for login, order actions and order sync. Methods with
 * absolute URLs call the delivery platform directly and ignore the base URL. Methods with relative
 * paths are resolved against the client's base URL and carry fixed headers. Calls returning
 * ResponseBody hand back unparsed bytes, which the repository forwards as text. The other calls
 * are deserialized into models by the configured converter. Map bodies use @JvmSuppressWildcards
 * so Retrofit sees Map<String, Object> rather than a wildcard type it cannot convert.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.DeliveryPlatformStatusModel
import com.fensaren.data.delivery.go_food.model.DralaRelBaseModel
import com.fensaren.data.delivery.go_food.model.DralaRelCheckValidateModel
import com.fensaren.data.delivery.go_food.model.DralaRelValidateModel
import com.fensaren.data.delivery.go_food.model.MerchantConfigModel
import com.fensaren.data.delivery.go_food.model.OpenCloseModel
import com.fensaren.data.delivery.go_food.model.OpenStatusModel
import com.fensaren.data.delivery.go_food.model.OrderListPushModel
import com.fensaren.data.delivery.go_food.model.PreparedModel
import com.fensaren.data.delivery.go_food.model.RejectModel
import com.fensaren.data.delivery.go_food.model.RejectRequestModel
import com.fensaren.data.delivery.go_food.model.UserConfigModel
import com.fensaren.project_common.model.BaseModel

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Url

import okhttp3.ResponseBody

interface DralaRelService {

    /**
     * Fetches the DralaRel user configuration.
     */
    @GET("https://api.gobiz.co.id/goresto/v5/public/users/config")
    suspend fun getUserConfig(): UserConfigModel

    /**
     * Posts to the same endpoint as requestToken. The two differ only in what the caller places in
     * params.
     */
    @POST("https://goid.gojekapi.com/goid/token")
    suspend fun requestTokenRefresh(
        @Body params: Map<String, @JvmSuppressWildcards Any>
    ): DralaRelCheckValidateModel<Any>

    @POST("https://goid.gojekapi.com/goid/token")
    suspend fun requestToken(
        @Body params: Map<String, @JvmSuppressWildcards Any>
    ): DralaRelCheckValidateModel<Any>

    /**
     * Starts a login. The result model is wrapped in DralaRelBaseModel.
     */
    @POST("https://goid.gojekapi.com/goid/login/request")
    suspend fun requestLogin(
        @Body params: Map<String, @JvmSuppressWildcards Any>
    ): DralaRelBaseModel<DralaRelValidateModel>

    /**
     * Asks for the one-time code to be sent again, using the same wrapped result as requestLogin.
     */
    @POST("https://api.gojekapi.com/v2/otp/retry")
    suspend fun retryOtp(
        @Body params: Map<String, @JvmSuppressWildcards Any>
    ): DralaRelBaseModel<DralaRelValidateModel>

    /**
     * Takes either a full URL or a relative path. A relative path is resolved against the base
     * URL, and the repository passes both forms.
     */
    @GET
    suspend fun fetchUrl(
        @Url fullUrl: String
    ): ResponseBody

    @GET("https://api.gojekapi.com/dralarel/merchant/v1/config")
    suspend fun getMerchantConfig(): MerchantConfigModel

    /**
     * Returns the raw order body so the repository can push the exact JSON without parsing it.
     */
    @GET("https://api.gojekapi.com/mocha/v3/orders/{orderId}")
    suspend fun getOrder(
        @Path("orderId") orderId: String
    ): ResponseBody

    /**
     * Each map entry becomes a query parameter. The repository sends a single orderNumbers entry.
     */
    @GET("https://api.gojekapi.com/v4/booking/track")
    suspend fun trackBooking(
        @QueryMap params: Map<String, @JvmSuppressWildcards Any>
    ): ResponseBody

    /**
     * The body fields are sent as given to update the restaurant's open or closed state.
     */
    @PATCH("https://api.gojekapi.com/dralarel/merchant/v2/restaurants/{uuid}")
    suspend fun updateRestaurantOpenClose(
        @Path("uuid") uuid: String,
        @Body params: Map<String, @JvmSuppressWildcards Any>
    ): OpenCloseModel

    @GET("https://api.gojekapi.com/dralarel/merchant/v2/restaurants/{uuid}/open_status")
    suspend fun getOpenStatus(
        @Path("uuid") uuid: String
    ): OpenStatusModel

    /**
     * Sends a typed reject body, unlike most other calls, which take maps.
     */
    @PUT("https://api.gojekapi.com/buffet/v1/orders/{orderId}/merchant/cancelled")
    suspend fun rejectOrder(
        @Path("orderId") orderId: String,
        @Body params: RejectRequestModel
    ): RejectModel

    /**
     * Sends the action fields in params and parses the reply as a PreparedModel.
     */
    @PUT("https://api.gojekapi.com/waiter/v1/orders/{orderId}/merchant/action")
    suspend fun performWaiterAction(
        @Path("orderId") orderId: String,
        @Body params: Map<String, @JvmSuppressWildcards Any>
    ): PreparedModel

    @PUT("https://api.gojekapi.com/buffet/v1/orders/{orderId}/merchant/food-prepared")
    suspend fun markFoodPrepared(
        @Path("orderId") orderId: String,
        @Body params: Map<String, @JvmSuppressWildcards Any>
    ): PreparedModel

    /**
     * Sends no body, so the order ID in the path is the only input.
     */
    @PUT("https://api.gojekapi.com/buffet/v1/orders/{orderId}/merchant/accepted")
    suspend fun markOrderAccepted(
        @Path("orderId") orderId: String
    ): RejectModel

    /**
     * The headers are fixed key:value pairs attached to every call of this method.
     */
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    @GET("o2oms/delivery/v1/platform/service_status/{country}")
    suspend fun getPlatformServiceStatus(
        @Path("country") country: String
    ): BaseModel<DeliveryPlatformStatusModel>

    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * Receives the raw tracking text under origin_data together with shop_id.
     */
    @POST("orderpin/delivery/v1/dralarel/order/driver_arrival_at/update")
    suspend fun updateDriverArrival (
        @Body params: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<Any>

    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * The reply's req_order_list and next_page drive the repository's detail fetches and paging.
     */
    @POST("orderpin/delivery/v1/dralarel/order/list/push")
    suspend fun pushOrderList (
        @Body params: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<OrderListPushModel>

    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * Uses the same headers and result model as pushOrderList.
     */
    @POST("orderpin/delivery/v1/dralarel/order/update_list/query")
    suspend fun queryOrderList (
        @Body params: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<OrderListPushModel>

    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * Receives shop_id, platform_order_id, origin_data, version and force from
     * requestOrderDetailAndPush.
     */
    @POST("orderpin/delivery/v1/dralarel/order/detail/push")
    suspend fun pushOrderDetail (
        @Body params: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<Any>

}
