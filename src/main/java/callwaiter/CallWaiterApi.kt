/*
 * Declares the Retrofit suspend calls for call-waiter records: a list query, a detail read by
 * record id, a single update and a batch handle. All four send the same two static headers. Only
 * the detail read is a GET with its id in the path; the other three post an untyped map as the
 * JSON body.
 */
package callwaiter

import com.fensaren.data.call_waiter.model.CallWaiterDetailModel
import com.fensaren.data.call_waiter.model.CallWaiterListModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The body maps have no compile-time key checks, so their keys must match the endpoint's field
 * names, and the update calls return an untyped BaseModel<Any> payload.
 */
interface CallWaiterApi {
    /**
     * 查询呼叫服务记录
     */
    @Headers(value = ["secret:merchant", "url_key:domain_api_disoo"])
    @POST("o2oms/dishes_table/v2/call_waiter_record/list/query")
    suspend fun queryCallWaiterRecords(
        @Body params: Map<String, @JvmSuppressWildcards Any?>
    ): BaseModel<CallWaiterListModel>

    /**
     * 查询呼叫服务详情
     */
    @GET("o2oms/dishes_table/v2/call_waiter_record/query/{record_id}")
    @Headers(value = ["secret:merchant", "url_key:domain_api_disoo"])
    suspend fun getCallWaiterRecord(
        @Path("record_id") recordId: String
    ): BaseModel<CallWaiterDetailModel>

    /**
     * 更新呼叫服务记录
     */
    @Headers(value = ["secret:merchant", "url_key:domain_api_disoo"])
    @POST("o2oms/dishes_table/v2/call_waiter_record/update")
    suspend fun updateCallWaiterRecord(
        @Body params: Map<String, @JvmSuppressWildcards Any?>
    ): BaseModel<Any>

    /**
     * 批量處理顧客呼叫服務記錄
     */
    @Headers(value = ["secret:merchant", "url_key:domain_api_disoo"])
    @POST("o2oms/dishes_table/v2/call_waiter_record/batch_handle")
    suspend fun batchHandleCallWaiterRecords(
        @Body params: Map<String, @JvmSuppressWildcards Any?>
    ): BaseModel<Any>
}
