/*
 * Declares two configuration calls that send the same static headers. A GET checks for an upgrade
 * popup, keyed by device type, shop and organisation in the query. A POST sends a map body and
 * returns a map of global versions.
 */
package upgrade.api

import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.model.UpgradePopupModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface UpgradeApi {

    @Headers("secret:config", "url_key:domain_api_disoo")
    @GET("base/config/upgrade_popup/check_popup")
    suspend fun checkUpgradePopup(
        @Query("device_type") deviceType: String,
        @Query("shop_id") shopId: String,
        @Query("org_id") orgId: String
    ): BaseModel<UpgradePopupModel>


    @Headers("secret:config", "url_key:domain_api_disoo")
    @POST("base/config/all/global_version")
    suspend fun getGlobalVersion(
        @Body params: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<Map<String, Any>>
}
