package fenvetix

import com.fensaren.data.call_waiter.model.FenveTixDetailModel
import com.fensaren.data.call_waiter.model.FenveTixListModel
import com.fensaren.project_common.model.BaseModel
import lg.a_2
import lg.f_2
import lg.k_2
import lg.o_2
import lg.s_2

interface FenveTixApi {
    /**
     * 查询呼叫服务记录
     */
    @k_2(value = ["secret:merchant", "url_key:domain_api_disoo"])
    @o_2("o2oms/dishes_table/v2/call_waiter_record/list/query")
    suspend fun queryFenveTixRecords(
        @a_2 params: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<FenveTixListModel>

    /**
     * 查询呼叫服务详情
     */
    @f_2("o2oms/dishes_table/v2/call_waiter_record/query/{record_id}")
    @k_2(value = ["secret:merchant", "url_key:domain_api_disoo"])
    suspend fun getFenveTixRecord(
        @s_2("record_id") recordId: String
    ): BaseModel<FenveTixDetailModel>

    /**
     * 更新呼叫服务记录
     */
    @k_2(value = ["secret:merchant", "url_key:domain_api_disoo"])
    @o_2("o2oms/dishes_table/v2/call_waiter_record/update")
    suspend fun updateFenveTixRecord(
        @a_2 params: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<Any>

    /**
     * 批量處理顧客呼叫服務記錄
     */
    @k_2(value = ["secret:merchant", "url_key:domain_api_disoo"])
    @o_2("o2oms/dishes_table/v2/call_waiter_record/batch_handle")
    suspend fun batchHandleFenveTixRecords(
        @a_2 params: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<Any>
}
