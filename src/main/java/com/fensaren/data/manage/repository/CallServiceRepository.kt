/*
 * Wraps the call-service endpoints of ShopApi so callers get Kotlin Result values or a paging Flow
 * instead of raw responses. Each suspend method builds its request, runs the API call inside
 * apiErrorHandler, and then reads the response code. Code 0, plus non-null data where data is
 * read, becomes success; every other case becomes a failure holding a plain CommonApiException.
 * The list method instead hands a query map to a Pager, whose paging sources do the fetching.
 */
package com.fensaren.data.manage.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import api.ShopApi
import com.fensaren.data.manage.data_source.CallServiceRecordListPagingSource
import com.fensaren.data.manage.model.CallServiceDetailModel
import com.fensaren.data.manage.model.CallServiceListItemModel
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.apiErrorHandler
import kotlinx.coroutines.flow.Flow

/**
 * Holds no state besides the API, so one instance can serve any number of shops.
 */
class CallServiceRepository(
    private val callServiceApi: ShopApi
) {

    /**
     * 设置门店某个呼叫记录的状态为已处理
     */
    suspend fun updateCallServiceRecordStatus(shopId: String, recordId: String): Result<Nothing?> {
        val requestData = mapOf(
            "shop_id" to shopId,
            "record_id" to recordId,
            "status" to "handled"
        )

        val result = apiErrorHandler {
            callServiceApi.updateRecordStatus(requestData)
        }

        // Only the code is checked here, and the response data is ignored, so an empty body with
        // code 0 still counts as success.
        return when (result.code) {
            0 -> Result.success(null)
            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * 设置门店呼叫服务记录为已处理（批量）
     */
    suspend fun batchHandleCallServiceRecord(shopId: String, recordIdList: List<String>): Result<Nothing?> {
        // The whole id list is sent in one request, so the server handles the batch as a single
        // call rather than one call per record.
        val requestData = mapOf(
            "shop_id" to shopId,
            "record_ids" to recordIdList
        )
        val result = apiErrorHandler {
            callServiceApi.batchHandleRecords(requestData)
        }

        return when (result.code) {
            0 -> Result.success(null)
            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * 获取服务列表
     */
    fun getCallServiceRecordPagingFlow(
        shopId: String,
        status: String
    ): Flow<PagingData<CallServiceListItemModel>> {
        // The factory passes this same map instance to every paging source it creates, including
        // new sources made after the data is invalidated.
        val requestData = mutableMapOf<String, Any>(
            "shop_id" to shopId,
            "status" to status
        )

        // This value goes both to PagingConfig and to the paging source, so the source requests
        // pages of the size Pager expects.
        val pageSize = 20

        return Pager(
            config = PagingConfig(pageSize = pageSize),
            pagingSourceFactory = {
                CallServiceRecordListPagingSource(
                    callServiceApi = callServiceApi,
                    queryParams = requestData,
                    pageSize = pageSize
                )
            }
        ).flow
    }

    /**
     * 获取未处理的呼叫服务记录列表
     */
    suspend fun getCallServiceRecordUnhandledList(shopId: String): Result<List<CallServiceListItemModel>> {
        val requestData = mapOf(
            "shop_id" to shopId,
            "status" to "unhandled"
        )

        val result = apiErrorHandler {
            callServiceApi.getUnhandledRecords(requestData)
        }

        // Both checks must pass: null data fails even when the code is 0, and a non-zero code
        // fails even when data is present.
        return when (val data = result.data) {
            null -> Result.failure(CommonApiException())
            else -> {
                if (result.code == 0) {
                    Result.success(data.items)
                } else {
                    Result.failure(CommonApiException())
                }
            }
        }
    }

    /**
     * 获取未处理的呼叫服务记录数量
     */
    suspend fun getCallServiceUnhandledRecordQuantity(shopId: String): Result<Int> {
        val requestData = mapOf(
            "shop_id" to shopId,
            "status" to "unhandled"
        )

        // This sends the same request as the unhandled-list method and reads only the total, so
        // the count matches that list's query.
        val result = apiErrorHandler {
            callServiceApi.getUnhandledRecords(requestData)
        }

        return when (val data = result.data) {
            null -> Result.failure(CommonApiException())
            else -> {
                if (result.code == 0) {
                    Result.success(data.total)
                } else {
                    Result.failure(CommonApiException())
                }
            }
        }
    }

    /**
     * 获取呼叫服务记录详情
     */
    suspend fun getCallServiceRecordDetail(recordId: String): Result<CallServiceDetailModel> {
        val result = apiErrorHandler {
            callServiceApi.getRecordDetail(recordId)
        }

        return when (val data = result.data) {
            null -> Result.failure(CommonApiException())
            else -> {
                if (result.code == 0) {
                    Result.success(data)
                } else {
                    Result.failure(CommonApiException())
                }
            }
        }
    }

    /**
     * 获取呼叫服务设置
     */
    suspend fun getCallServiceEntryConfig(shopId: String): Result<Boolean> {
        val result = apiErrorHandler {
            callServiceApi.getEntryConfig(shopId)
        }

        return when (val data = result.data) {
            null -> Result.failure(CommonApiException())
            else -> {
                if (result.code == 0) {
                    // Any status other than exactly "on" maps to false. For example, "off" gives
                    // success(false).
                    Result.success(data.status == "on")
                } else {
                    Result.failure(CommonApiException())
                }
            }
        }
    }

}
