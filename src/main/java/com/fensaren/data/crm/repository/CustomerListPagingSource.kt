/*
 * Supplies pages of customers to the Paging library. Callers must set api, queryParams and
 * pageSize before the first load. Each load writes page_num and page_size into the shared
 * queryParams map and fetches on the IO dispatcher through loadOrError. It maps code 0 to a Page
 * and any other code to an Error. loadOrError logs and converts failures the same way as the
 * delivery-address update helper.
 */
package com.fensaren.data.crm.repository

import androidx.paging.PagingSource
import java.net.UnknownHostException
import androidx.paging.PagingState
import app.crm.api.CrmApi
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

class CustomerListPagingSource : PagingSource<Int, CustomerModel>() {
    lateinit var api: CrmApi
    lateinit var queryParams: MutableMap<String, Any>
    /**
     * Must be set to a positive value before load runs, because nextKey divides by it.
     */
    var pageSize: Int = 0

    /**
     * Returning null makes every refresh start again from page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, CustomerModel>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, CustomerModel> {
        val page = params.key ?: 1 // 当前请求的页数
        // The map is modified in place, so these keys persist in the caller's map between loads.
        queryParams["page_num"] = page
        queryParams["page_size"] = params.loadSize
        val stack = LogUtils.callStack()
        val result = withContext(Dispatchers.IO) {
            loadOrError(stack)
        }
        return when (result.code) {
            0 -> {
                // With pageSize 20, the first load may have loadSize 60; page 1 then asks for 60
                // items and gives nextKey 1 + 60/20 = 4, which resumes at item 61 in pages of 20.
                // An empty or missing item list ends paging.
                LoadResult.Page(
                    data = result.data?.items ?: emptyList(),
                    prevKey = if (page == 1) null else page - 1,
                    nextKey = if (result.data?.items.isNullOrEmpty()) null else page + params.loadSize / pageSize
                )
            }

            else -> {
                // Every non-zero code, including the converted network errors, becomes a generic
                // error with no message.
                LoadResult.Error(Exception())
            }
        }
    }

    private suspend fun loadOrError(stack: String): BaseModel<BaseListModel<CustomerModel>> {
        try {
            if (!NetworkUtils.isConnected()) {
                LogUtils.writeLog(
                    tag = "apiError", data = mapOf(
                        "phase" to 0,
                        "msg" to "Network disconnect",
                        "stackTrace" to stack
                    ), force = true
                )
                throw UnknownHostException("Network disconnect")
            }
            val result = api.listCustomers(queryParams)
            if (result.code != 0) {
                LogUtils.writeLog(
                    tag = "apiError", data = mapOf(
                        "phase" to 2,
                        "code" to result.code,
                        "msg" to result.msg,
                        "reason" to result.reason,
                        "data" to result.data,
                        "xid" to (result.xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stack
                    ), force = true
                )
            }
            return result
        } catch (e: Throwable) {
            // Cancellation is rethrown so that Paging can abandon the load.
            if (e is CancellationException) throw e
            return e.handleApiError(stack)
        }
    }

    companion object
}
