/*
 * Loads one list of ongoing orders by merging two sources: an order-pin list paged by page number
 * and a third-party delivery list paged by anchor id. Before the first load, the caller must set
 * the config map and both API clients, since each load reads them. Each load fetches both lists
 * one after the other and fails if either returns a nonzero code. On success it reports the
 * third-party counts and the order-pin data through the two optional callbacks. It then returns
 * all items sorted newest first, with a combined key that carries both cursors.
 */
package com.fensaren.data.order.data_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.data.delivery.orderpin.model.DeliveryListModel
import com.fensaren.data.order.model.OngoingOrderItemModel
import com.fensaren.data.order.model.OrderPinOngoingOrderListModel
import com.fensaren.data.order.model.ThirdPartyOngoingOrderCountModel
import com.fensaren.data.order.model.transferOrderPinOngoingOrderToOngoingOrder
import com.fensaren.data.order.model.transferThirdPartyOngoingOrderToOngoingOrder
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.apiErrorHandler
import api.ApiService
import app.data.api.OrderApi

class OngoingOrderListPagingSource : PagingSource<ParamsKey, OngoingOrderItemModel>() {
    /**
     * Read on every load under the keys is_search, keyword, page_size, orderpin_list_params and
     * third_party_list_params; a missing list-params map means that list is never requested.
     */
    lateinit var params: Map<String, Any?>
    lateinit var thirdPartyApi: ApiService
    lateinit var orderPinApi: OrderApi
    /**
     * Invoked only after a successful load, before the page is returned.
     */
    var onCountLoaded: ((OngoingOrderListUpdateData) -> Unit)? = null
    var onOrderPinLoaded: ((OrderPinOngoingOrderListModel?) -> Unit)? = null

    /**
     * Returning null makes a refresh start again from page 1 and an empty anchor.
     */
    override fun getRefreshKey(state: PagingState<ParamsKey, OngoingOrderItemModel>): ParamsKey? {
        return null
    }

    override suspend fun load(params: LoadParams<ParamsKey>): LoadResult<ParamsKey, OngoingOrderItemModel> {
        val isSearch = this.params["is_search"] as? Boolean
        val keyword = this.params["keyword"] as? String
        // A search with a blank keyword returns an empty final page without calling either API.
        if (isSearch == true && (keyword.isNullOrEmpty() || keyword.isBlank())) {
            return LoadResult.Page(
                data = listOf(),
                prevKey = null,
                nextKey = null
            )
        } else {
            // The first load has no key, so it uses page 1 and an empty anchor.
            val pageNum = params.key?.orderpinListPageNum ?: 1
            val anchorId = params.key?.thirdPartyListAnchorId ?: ""
            val pageSize = params.loadSize
            // The initial load may ask for more than one page; page_size lets the next page number
            // skip that many pages. With page_size 20 and an initial loadSize of 60, the next page
            // number is 1 + 60/20 = 4.
            val persistPageSize = (this.params["page_size"] as? Int) ?: pageSize
            // A page number or anchor of -1 means that list has no further pages
            val orderpinListParams = this.params["orderpin_list_params"] as? MutableMap<String, Any?>
            val orderPinResponse: BaseModel<OrderPinOngoingOrderListModel> =
                if (orderpinListParams != null && pageNum != -1) {
                    // Writes into the caller's own map, so the values persist in it between loads.
                    orderpinListParams["page_num"] = pageNum
                    orderpinListParams["page_size"] = pageSize
                    apiErrorHandler {
                        orderPinApi.listProcessingOrders(orderpinListParams)
                    }
                } else {
                    // A skipped list counts as success in the code check below.
                    BaseModel(code = 0)
                }
            val thirdPartyListParams = this.params["third_party_list_params"] as? MutableMap<String, Any?>
            val thirdPartyResponse: BaseModel<DeliveryListModel> =
                if (thirdPartyListParams != null && anchorId != "-1") {
                    thirdPartyListParams["anchor_id"] = anchorId
                    thirdPartyListParams["page_size"] = pageSize
                    apiErrorHandler {
                        thirdPartyApi.getDeliveryList(thirdPartyListParams)
                    }
                } else {
                    BaseModel(code = 0)
                }

            return when {
                // Both requests have already run by this point; one failing code discards both
                // results.
                orderPinResponse.code != 0 || thirdPartyResponse.code != 0 -> {
                    LoadResult.Error(Exception())
                }

                else -> {
                    // Counts come only from the third-party list, and missing quantities count as
                    // 0. For example, 2 self deliveries plus 3 platform deliveries give a
                    // courierCount of 5.
                    thirdPartyResponse.data?.let {
                        val orderTypeQuantity = it.orderTypeQuantity
                        this.onCountLoaded?.invoke(
                            OngoingOrderListUpdateData(
                                thirdPartyOngoingOrderCountModel = ThirdPartyOngoingOrderCountModel(
                                    courierCount = (orderTypeQuantity?.selfDeliveryQuantity ?: 0) + (orderTypeQuantity?.platformDeliveryQuantity
                                        ?: 0),
                                    pickUpCount = orderTypeQuantity?.selfPickUpQuantity ?: 0
                                )
                            )
                        )
                    }

                    // Called even when the order-pin list was skipped.
                    this.onOrderPinLoaded?.invoke(orderPinResponse.data)

                    LoadResult.Page(
                        data = ((orderPinResponse.data?.items?.map { item ->
                            transferOrderPinOngoingOrderToOngoingOrder(
                                item
                            )
                        } ?: listOf()) + (thirdPartyResponse.data?.items?.map { item ->
                            transferThirdPartyOngoingOrderToOngoingOrder(
                                item
                            )
                        } ?: listOf()))
                            .sortedWith(CreateAtComparator()),
                        prevKey = null,
                        nextKey = if (orderPinResponse.data?.items.isNullOrEmpty() || (orderPinResponse.data?.items?.size ?: 0) < pageSize) {
                            if (thirdPartyResponse.data?.anchorId.isNullOrBlank()) {
                                null
                            } else {
                                ParamsKey(
                                    orderpinListPageNum = if (orderPinResponse.data?.items.isNullOrEmpty()) {
                                        -1
                                    } else {
                                        pageNum + params.loadSize / persistPageSize
                                    },
                                    thirdPartyListAnchorId = if (thirdPartyResponse.data?.anchorId.isNullOrBlank()) {
                                        "-1"
                                    } else {
                                        thirdPartyResponse.data?.anchorId
                                    }
                                )
                            }
                        } else {
                            // If the order-pin page was full but no anchor came back, the anchor
                            // becomes "-1", so the next load skips the third-party list.
                            ParamsKey(
                                orderpinListPageNum = if (orderPinResponse.data?.items.isNullOrEmpty()) {
                                    -1
                                } else {
                                    pageNum + params.loadSize / persistPageSize
                                },
                                thirdPartyListAnchorId = if (thirdPartyResponse.data?.anchorId.isNullOrBlank()) {
                                    "-1"
                                } else {
                                    thirdPartyResponse.data?.anchorId
                                }
                            )
                        }
                    )
                }
            }
        }
    }

    /**
     * Passing b before a sorts newest first, and compareValues puts null create_at values last.
     */
    private class CreateAtComparator : Comparator<OngoingOrderItemModel> {
        override fun compare(a: OngoingOrderItemModel, b: OngoingOrderItemModel): Int {
            return compareValues(b.create_at, a.create_at)
        }

    }
}
