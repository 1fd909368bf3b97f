/*
 * Loads the table list for paging in one pass: a single load call requests consecutive server
 * pages until a page comes back short or empty, or the server returns a non-zero code. Each page
 * drops the table matching tableId and, when checkoutMethod is set, tables with a different
 * checkout method. The collected items go to tableRepository.saveGroups and are then grouped and
 * sorted by filterByGroups. The result is a single page with no keys, so Paging never asks for
 * more. queryParams is changed in place, so the caller's map keeps the last page_num, page_size
 * and is_group_sort.
 */
package com.fensaren.data.table.data_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.data.table.model.TableFilterGroupListItemModel
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.project_common.net.apiErrorHandler
import tableapi.TableApi
import util.isTrue

class TableGroupListPagingSource(
    private val apiService: TableApi,
    private val filterGroups: List<TableFilterGroupListItemModel>,
    private val queryParams: MutableMap<String, Any?>,
    private val tableId: String?,
    private val checkoutMethod: String?,
    private val groupId: String?,
    private val tableRepository: TableRepository?,
    private val itemComparator: Comparator<TableListItemModel>
) : PagingSource<Int, TableListItemModel>() {
    companion object

    /**
     * A null refresh key makes a refresh call load with a null key, which load treats as page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, TableListItemModel>): Int? {
        return null // 不支持刷新
    }

    /**
     * Output order follows filterGroups: each group's matching items are sorted with
     * itemComparator and appended in turn. Items whose group_id matches no group are left out.
     */
    private fun filterByGroups(items: List<TableListItemModel>?): List<TableListItemModel> {
        val filterItems = mutableListOf<TableListItemModel>()
        if (filterGroups.isEmpty()) {
            // 如果没有分组，全部加入 `filterItems`
            items?.let { filterItems.addAll(it) }
        } else {
            val emptyGroupMaps = mutableListOf<TableFilterGroupListItemModel>()
            filterGroups.forEach { groupModel ->
                // 从原始列表中筛选出属于当前分组的项
                var filteredItems: MutableList<TableListItemModel>? =
                    items?.filter { it.group_id == groupModel.group_id }?.toMutableList()
                // When both the group model and groupId are "ALL", that group takes every item,
                // not only those tagged "ALL".
                if (groupModel.group_id == "ALL" && groupId == "ALL") {
                    filteredItems = items?.toMutableList()
                }
                // 如果某个分组没有匹配的项，记录下来
                if (filteredItems == null || filteredItems.isEmpty()) {
                    emptyGroupMaps.add(groupModel)
                } else {
                    // 提取 filteredItems 里的 `canvas` 并赋值给 groupModel
                    groupModel.canvas = filteredItems.find { it.canvas != null }?.canvas
                    filteredItems.sortWith(itemComparator)
                    filterItems.addAll(filteredItems) // 直接全部加入 `filterItems`
                }
            }
        }
        return filterItems
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, TableListItemModel> {
        val isSearch = queryParams["is_search"] as? Boolean
        val tableNum = queryParams["table_num"] as? String
        // A search with a blank table number returns an empty page without sending any request.
        if (isSearch.isTrue() && (tableNum.isNullOrBlank())) {
            return LoadResult.Page(
                data = emptyList(),
                prevKey = null, // 上一页
                nextKey = null  // 无法获取下一页
            )
        }

        val allItems = mutableListOf<TableListItemModel>()
        // Each load starts from page 1 unless a key is given.
        var currentPageNum = params.key ?: 1 // 起始页码，默认从第 1 页

        // 更新服务器分页参数
        queryParams["page_num"] = currentPageNum
        queryParams["page_size"] = params.loadSize
        queryParams["is_group_sort"] = true

        var isSuccess = true
        var response = apiErrorHandler { apiService.getTableList(queryParams) }
        while (response.code == 0) {
            val loadedItems = response.data?.items
            if (loadedItems.isNullOrEmpty()) {
                break // 数据为空，结束加载
            }
            // Excludes the table identified by tableId.
            var itemList = loadedItems.filter { it.table_id != tableId }
            itemList = if (checkoutMethod.isNullOrBlank()) {
                itemList
            } else {
                // Items with no checkout method are kept alongside those that match.
                itemList.filter { it.checkout_method.isNullOrBlank() || it.checkout_method == checkoutMethod }
            }
            allItems.addAll(itemList)

            // 返回数量不足一页时视为最后一页
            if (loadedItems.size >= minOf(params.loadSize, 100)) {
                currentPageNum++
                queryParams["page_num"] = currentPageNum
            } else {
                break
            }

            response = apiErrorHandler { apiService.getTableList(queryParams) }
        }
        // The loop ends on a non-zero code only when the latest request failed, so one failed page
        // fails the whole load.
        if (response.code != 0) {
            isSuccess = false
        }
        // Runs before the success check, so items from earlier pages are saved even when a later
        // request fails.
        tableRepository?.saveGroups(allItems)
        if (isSuccess) {
            return LoadResult.Page(
                data = filterByGroups(allItems), // 过滤并返回
                prevKey = null,
                nextKey = null
            )
        } else {
            return LoadResult.Error(Exception())
        }
    }
}
