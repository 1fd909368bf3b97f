/*
 * Declares Retrofit suspend calls for a shop's call-service records: list queries, one record's
 * detail, status updates, batch handling and the call-waiter setting. Every call sends secret
 * merchant and url_key headers and wraps its reply in BaseModel.
 */
package api

import com.fensaren.data.manage.model.CallServiceDetailModel
import com.fensaren.data.manage.model.CallServiceListModel
import com.fensaren.data.shop.model.CallWaiterSettingModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Call-service (call waiter) records of a shop, on the same paths as callwaiter.CallWaiterApi.
 */
interface ShopApi {
    /**
     * fetchCallRecords and getUnhandledRecords post to the same list path, so which records come
     * back depends only on the body the caller builds.
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/dishes_table/v2/call_waiter_record/list/query")
    suspend fun fetchCallRecords(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<CallServiceListModel>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/dishes_table/v2/call_waiter_record/list/query")
    suspend fun getUnhandledRecords(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<CallServiceListModel>

    /**
     * recordId fills {record_id} in the path, and Retrofit URL-encodes it.
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/dishes_table/v2/call_waiter_record/query/{record_id}")
    suspend fun getRecordDetail(@Path("record_id") recordId: String): BaseModel<CallServiceDetailModel>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/dishes_table/v2/call_waiter_record/update")
    suspend fun updateRecordStatus(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/dishes_table/v2/call_waiter_record/batch_handle")
    suspend fun batchHandleRecords(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Reads the shop's call-waiter setting from the merchant v2 path instead of dishes_table.
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/merchant/v2/call_waiter_setting/{shop_id}")
    suspend fun getEntryConfig(@Path("shop_id") shopId: String): BaseModel<CallWaiterSettingModel>
}
