/*
 * Declares the Retrofit calls that read and update a shop's CDS setting and upload a file. Every
 * call sends the same two static headers, and each one suspends until the response body is
 * converted into a BaseModel.
 */
package delivery.api

import com.fensaren.data.cds.model.CDSNetModel
import com.fensaren.project_common.model.BaseModel
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path

interface ShopDeliveryApi {

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/merchant_operation/cds_setting/v1/{shop_id}")
    suspend fun getCdsSetting(@Path("shop_id") shopId: String) : BaseModel<CDSNetModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/cds_setting/v1/update")
    suspend fun updateCdsSetting(@Body params: Map<String, @JvmSuppressWildcards Any>) : BaseModel<Any>


    /**
     * Multipart request: the file goes as its own part, and each map entry becomes a named part.
     */
    @Multipart
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("base/resource/file/simple_upload/create")
    suspend fun uploadFile(@Part file: MultipartBody.Part, @PartMap data: Map<String, @JvmSuppressWildcards RequestBody>): BaseModel<String>
}
