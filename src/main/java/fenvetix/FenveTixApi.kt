package fenvetix

import com.fensaren.data.call_waiter.model.FenveTixDetailModel
import com.fensaren.data.call_waiter.model.FenveTixListModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface FenveTixApi {
    /**
     * 查询呼叫服务记录
     */
    @Headers(value = ["secret:merchant", "url_key:domain_api_disoo"])
    @POST("o2oms/dishes_table/v2/call_waiter_record/list/query")
    suspend fun queryFenveTixRecords(
        @Body params: Map<String, @JvmSuppressWildcards Any?>
    ): BaseModel<FenveTixListModel>

    /**
     * 查询呼叫服务详情
     */
    @GET("o2oms/dishes_table/v2/call_waiter_record/query/{record_id}")
    @Headers(value = ["secret:merchant", "url_key:domain_api_disoo"])
    suspend fun getFenveTixRecord(
        @Path("record_id") recordId: String
    ): BaseModel<FenveTixDetailModel>

    /**
     * 更新呼叫服务记录
     */
    @Headers(value = ["secret:merchant", "url_key:domain_api_disoo"])
    @POST("o2oms/dishes_table/v2/call_waiter_record/update")
    suspend fun updateFenveTixRecord(
        @Body params: Map<String, @JvmSuppressWildcards Any?>
    ): BaseModel<Any>

    /**
     * 批量處理顧客呼叫服務記錄
     */
    @Headers(value = ["secret:merchant", "url_key:domain_api_disoo"])
    @POST("o2oms/dishes_table/v2/call_waiter_record/batch_handle")
    suspend fun batchHandleFenveTixRecords(
        @Body params: Map<String, @JvmSuppressWildcards Any?>
    ): BaseModel<Any>
}
