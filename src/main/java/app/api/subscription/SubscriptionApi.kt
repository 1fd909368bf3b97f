/*
 * Declares two payment calls sent with the secret:subscription header: one creates an order, the
 * other posts a Google payment notification.
 */
package app.api.subscription

import com.fensaren.data.subscription.model.SubscriptionOrderModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Placed on the interface so that the Map<String, Any> bodies compile without wildcards, which
 * Retrofit would reject.
 */
@JvmSuppressWildcards
interface SubscriptionApi {
    @POST("payment/v1/pay")
    @Headers("secret:subscription","url_key:domain_api_disoo")
    suspend fun createSubscriptionOrder(@Body body:Map<String,Any>):BaseModel<SubscriptionOrderModel>

    @POST("payment/v1/app_notify/google")
    @Headers("secret:subscription","url_key:domain_api_disoo")
    suspend fun notifyGooglePayment(@Body body:Map<String,Any>):BaseModel<Any>
}
