/*
 * Declares Retrofit suspend calls to the message service: registering the device's push token,
 * marking messages read and listing messages. All three POST a body map with secret message
 * headers.
 */
package api

import com.fensaren.data.manage.model.Messages
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Message center: the push device token, read marks and the message list.
 */
interface ShopSettingsApi {
    /**
     * The token and device fields come entirely from the caller's map.
     */
    @Headers("secret:message", "url_key:domain_api_disoo")
    @POST("message/v1/device_token/set")
    suspend fun postToken(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @Headers("secret:message", "url_key:domain_api_disoo")
    @POST("message/v1/message/read")
    suspend fun readMessage(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @Headers("secret:message", "url_key:domain_api_disoo")
    @POST("message/v1/message/list")
    suspend fun getMessageList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Messages>
}
