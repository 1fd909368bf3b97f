/*
 * Declares Retrofit suspend endpoints for account login, PIN login, device login, logout and
 * password validation. Each one posts an untyped map as the body and returns a BaseModel. Device
 * login yields DeviceUserInfo and password validation an untyped payload. All calls send the same
 * two fixed headers.
 */
package user.api

import com.fensaren.data.user.model.DeviceUserInfo
import com.fensaren.data.user.model.UserInfo
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface UserAuthApi {
    
    @POST("o2oms/user/v2/login")
    @Headers(
        "secret:merchant", "url_key:domain_api_disoo"
    )
    /**
     * The nullable UserInfo means callers must handle a returned wrapper that carries no user, and
     * the same holds for pinLogin and logout.
     */
    suspend fun login(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<UserInfo?>

    @POST("o2oms/user/v2/pin_login")
    @Headers(
        "secret:merchant", "url_key:domain_api_disoo"
    )
    suspend fun pinLogin(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<UserInfo?>

    @POST("o2oms/device/v2/login")
    @Headers(
        "secret:merchant", "url_key:domain_api_disoo"
    )
    suspend fun deviceLogin(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<DeviceUserInfo>

    @POST("o2oms/user/v2/logout")
    @Headers(
        "secret:merchant", "url_key:domain_api_disoo"
    )
    suspend fun logout(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<UserInfo?>

    @POST("o2oms/user/v2/account/pwd/validate")
    @Headers(
        "secret:merchant", "url_key:domain_api_disoo"
    )
    suspend fun validatePassword(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any?>
}
