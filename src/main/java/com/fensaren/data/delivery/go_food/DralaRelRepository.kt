/*
 * Fetches order data from the delivery platform through the service and pushes it, mostly as raw
 * JSON text, to the backend endpoints, keyed by shop ID. A sync starts in requestAndPushOrderList
 * or querySyncOrderList. Each returned order then goes through requestOrderDetailAndPush, and
 * ongoing orders also go through requestDriverTimeAndPush. These calls run one after another, each
 * on the IO dispatcher. Whenever a request result is null or a body is empty, that step is
 * silently skipped. No error is reported to the caller. The restaurant ID comes from
 * DralaRelUserManager, so it must be set before syncing.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.UserConfigModel
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.common.net.PlatformProvider
import com.fensaren.data.delivery.common.net.request
import com.fensaren.data.delivery.go_food.model.DeliveryPlatformStatusModel
import com.fensaren.data.delivery.go_food.model.OpenStatusModel
import com.fensaren.data.delivery.go_food.model.OrderType
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.CommonApiException
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException

class DralaRelRepository(internal val api: DralaRelService) : PlatformProvider {
    /**
     * Any failure becomes Result.failure, except CancellationException, which is rethrown so
     * coroutine cancellation still propagates instead of being swallowed.
     */
    suspend fun userConfig(): Result<UserConfigModel> = runCatching { api.getUserConfig() }.onFailure { if (it is CancellationException) throw it }

    override fun platform(): Platform {
        return Platform.dralarel
    }

    /**
     * Succeeds only when the response code is 0. A null response or any other code yields a bare
     * CommonApiException, which drops the server's code and message.
     */
    suspend fun getDeliveryPlatformStatus(): Result<BaseModel<DeliveryPlatformStatusModel>> = request {
        requestDeliveryPlatformStatus()
    }?.takeIf {
        it.code == 0
    }?.let {
        Result.success(it)
    } ?: Result.failure(CommonApiException())

    /**
     * Follows the same pattern as getDeliveryPlatformStatus, but acceptance is decided by the
     * model's success() check.
     */
    suspend fun openStatus(): Result<OpenStatusModel> = request {
        requestOpenStatus()
    }?.takeIf {
        it?.success() == true
    }?.let { Result.success(it) } ?: Result.failure(CommonApiException())

    /**
     * The server's answer lists orders to resync. A missing version becomes 0 and a missing order
     * ID becomes an empty string before the detail is fetched and pushed.
     */
    suspend fun querySyncOrderList(shopId: String) {
        val param = mapOf(
            "shop_id" to shopId,
            "third_party_store_id" to DralaRelUserManager.restaurantId(),
        )
        request {
            querySyncOrderFetch(param)
        }?.data?.run {
            order_id_list
        }?.forEach {
            withContext(Dispatchers.IO) {
                requestOrderDetailAndPush(shopId, it.version ?: 0, it.order_id ?: "")
            }
        }
    }

    /**
     * The first call builds a relative URL, for example limit 10 and page 1 give
     * "...&limit=10&page=1". Later pages use the server's next_page URL instead, so limit and page
     * only shape the first request.
     */
    suspend fun requestAndPushOrderList(
        shopId: String,
        url: String? = null,
        orderType: OrderType,
        limit: Int = 10,
        page: Int = 1
    ) {
        // An empty order list response ends the run without pushing anything
        val data = request {
            api.fetchUrl(url ?: "mocha/v3/orders?restaurant_id=${DralaRelUserManager.restaurantId()}&status=${orderType.value}&limit=$limit&page=$page")
        }?.use { body -> body.source().run {
            // Reads the whole body into the source's buffer. The buffer is cloned because `use`
            // closes the body and its source before readString runs.
            request(Long.MAX_VALUE)
            buffer
        }.clone() }
            ?.readString(StandardCharsets.UTF_8)
            ?.takeIf { it.isNotEmpty() }
            ?.run {
                // Sends the raw order list text to the backend. The reply's req_order_list names
                // the orders whose details should be fetched and pushed.
                request {
                    pushOrderList(this@DralaRelRepository, shopId, orderType, this)
                }
            }

        data?.data?.req_order_list?.forEach {
            withContext(Dispatchers.IO) {
                requestOrderDetailAndPush(shopId, it.version ?: 0, it.order_id ?: "")
            }
        }
        // Driver arrival tracking runs only for ongoing orders, in a second pass after every
        // detail push has finished.
        if (orderType == OrderType.ONGOING && data != null) {
            data.data?.req_order_list?.forEach {
                withContext(Dispatchers.IO) {
                    requestDriverTimeAndPush(shopId, it.order_id ?: "")
                }
            }
        }

        // Continue with the next page while the server returns one
        data?.data?.next_page?.takeIf { it.isNotEmpty() }?.let {
            // Each page recurses once, so the call depth grows with the page count. The recursion
            // stops when next_page is null or empty.
            requestAndPushOrderList(shopId, it, orderType)
        }
    }


    /**
     * Fetches tracking for one order and forwards the raw response text to the backend, along with
     * the shop ID.
     */
    suspend fun requestDriverTimeAndPush(shopId: String, orderId: String) {
        val param = mapOf("orderNumbers" to orderId)
        request {
            api.trackBooking(param)
        }?.source()?.run {
            request(Long.MAX_VALUE)
            buffer
        }?.clone()
            ?.readString(StandardCharsets.UTF_8)
            ?.takeIf { it.isNotEmpty() }
            ?.run {
                val pushParam = mapOf(
                    "shop_id" to shopId,
                    "origin_data" to this
                )
                request {
                    api.updateDriverArrival(pushParam)
                }
            }
    }

    /**
     * Forwards the untouched order JSON together with the caller's version and force values. The
     * backend receives them exactly as passed, with force false unless the caller sets it.
     */
    suspend fun requestOrderDetailAndPush(
        shopId: String,
        version: Int,
        orderId: String,
        force: Boolean = false,
    ) {
        request {
            api.getOrder(orderId)
        }?.use { body -> body.source().run {
            request(Long.MAX_VALUE)
            buffer
        }.clone() }
            ?.readString(StandardCharsets.UTF_8)
            ?.takeIf { it.isNotEmpty() }
            ?.run {
                request {
                    api.pushOrderDetail(
                        mapOf(
                            "shop_id" to shopId,
                            "platform_order_id" to orderId,
                            "origin_data" to this,
                            "version" to version,
                            "force" to force,
                        )
                    )
                }
            }
    }
}
