/*
 * Pages the shop's order history for Paging 3, building request parameters in the shared params
 * map and handing the network call, logging and error conversion to apiErrorHandler on the IO
 * dispatcher.
 */
package com.fensaren.data.order.data_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.data.api.OrderApi
import app.log.LogUtils
import com.fensaren.data.order.model.OrderItemModel
import session.UserSessionHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HistoryOrderListPagingSource : PagingSource<Int, OrderItemModel>() {

    companion object {}
    lateinit var repository: OrderApi

    var params: MutableMap<String, Any> = mutableMapOf()

    var pageSize: Int = 0

    /**
     * Returning null makes a refresh start again from page 1, the default key in load.
     */
    override fun getRefreshKey(state: PagingState<Int, OrderItemModel>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, OrderItemModel> {
        val pageNumber = params.key ?: 1 // 默认从第1页开始
        this.params["page_num"] = pageNumber
        this.params["page_size"] = params.loadSize

        val user = UserSessionHolder.user.value
        user?.shopId?.let { this.params["shop_id"] = it }

        val stackTrace = LogUtils.callStack()
        val response = withContext(Dispatchers.IO) {
            apiErrorHandler(stackTrace)
        }
        val loadResult = if(response.code == 0) {
            LoadResult.Page(
                data = response.data?.items ?: listOf(),
                prevKey = if (pageNumber == 1) null else pageNumber - 1, // 上一页页码
                nextKey = if (response.data?.items.isNullOrEmpty()) null else (params.loadSize / pageSize + pageNumber) // 下一页页码
            )
        } else {
            LoadResult.Error(Exception())
        }

        return loadResult
    }
}
