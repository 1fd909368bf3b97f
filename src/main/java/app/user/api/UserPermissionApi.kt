/*
 * Declares Retrofit suspend endpoints for permission lookup, password change and account
 * cancellation, each returning a BaseModel wrapper. Every call sets url_key to domain_api_disoo;
 * secret is merchant for all of them except password update, which uses user.
 */
package app.user.api

import com.fensaren.data.user.model.UserPermission
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface UserPermissionApi {
    /**
     *@param shopId   门店id
     *@param deviceType   设备类型
     */
    @GET("o2oms/user/v2/permission/query")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun queryUserPermission(@Query("shop_id") shopId: String, @Query("device_type") deviceType: String): BaseModel<UserPermission>
    /**
     * 用户修改密码
     **/
    @Headers("secret:user", "url_key:domain_api_disoo")
    @POST("ums/user/v2/password/update")
    suspend fun updatePassword(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Any>

    /**
     * 注销用户账号
     **/
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/user/v2/cancel")
    suspend fun cancelAccount():BaseModel<Any>
}
