/*
 * Declares Retrofit service methods for order, sub-order, bill, transaction and kitchen-receipt
 * endpoints; Retrofit builds the implementation from the annotations, so each method maps to one
 * HTTP request whose JSON reply is decoded into a BaseModel wrapper. Most GET reads put the id in
 * the URL path and shop_id in the query string, while every POST sends a caller-built map as the
 * body, so the request fields are decided wherever that map is filled. Paths under orderpin carry
 * the secret:delivery header and paths under o2oms carry secret:merchant, and every method adds
 * url_key:domain_api_disoo. The methods share no state and need no call order.
 */
package app.data.api

import com.fensaren.data.checkout.model.CheckoutOrderDetailModel
import com.fensaren.data.order.model.NewOnlineOrderListModel
import com.fensaren.data.order.model.OngoingOrderCountModel
import com.fensaren.data.order.model.OnlineOrderDetailModel
import com.fensaren.data.order.model.OnlineOrderListModel
import com.fensaren.data.order.model.OrderCancelResultModel
import com.fensaren.data.order.model.OrderModel
import com.fensaren.data.order.model.OrderPinOngoingOrderListModel
import com.fensaren.data.order.model.SubOrderQuantityModel
import com.fensaren.data.order.model.UnclosedCountModel
import com.fensaren.data.order.model.UnclosedOrdersModel
import com.fensaren.data.order.model.confirm.OrderCalculateModel
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel
import com.fensaren.data.order.model.detail_v2.BillRefundResultModel
import com.fensaren.data.order.model.detail_v2.OpenPriceListModel
import com.fensaren.data.order.model.detail_v2.OrderBillModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.data.order.model.detail_v4.OrderOperationModel
import com.fensaren.data.order.model.transaction.OrderTransactionDetailModel
import com.fensaren.data.order.model.transaction.OrderTransactionModel
import com.fensaren.data.ws.model.OrderTypeConvertExtraData
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface OrderApi {

    /**
     * Same POST path, headers and return type as updateDishes, so both methods reach one endpoint;
     * changing the path in one place without the other would split them.
     */
    @POST("orderpin/order/b/v3/pos/dishes/update")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updatePosDishes(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * The only cancel call here with a typed result; cancelSubOrder, batchCancelSubOrders and
     * cancelDeliveryOrder all return BaseModel<Any>.
     */
    @POST("orderpin/order/b/v3/order/cancel")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun cancelOrder(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderCancelResultModel>

    /**
     * This shares its path template with getPosOrderDetail but uses the placeholder name
     * dishes_order_id and a different response model. Each placeholder only has to match its own
     * @Path argument.
     */
    @GET("orderpin/order/b/v3/order/pos/detail/{dishes_order_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getPosParentOrderDetail(
        @Path("dishes_order_id") orderId: String,
        @Query("shop_id") shopId: String
    ): BaseModel<PhoneParentOrderDetailModel>

    /**
     * Body keys are not checked at compile time: a misspelled or missing key in the map is sent as
     * is, and only the server can reject it.
     */
    @POST("orderpin/order/b/v3/order/pay_channel/update")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updatePayChannel(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Decodes into OrderModel, the same type as queryParentOrder and getOrderHistory, so callers
     * can share one handling path for all three even though getOrderHistory uses orderpin and
     * secret:delivery.
     */
    @POST("o2oms/dishes_order/b/v2/sub_order/query")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun querySubOrder(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderModel>

    @GET("o2oms/delivery/v1/order/detail/{order_id}")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getOnlineOrderDetail(@Path("order_id") orderId: String): BaseModel<OnlineOrderDetailModel>

    /**
     * Here shop_id is a path segment, not a query; shopId "12" with needQuantity true requests
     * orderpin/order/b/v3/order/check_unclosed_orders/12?need_quantity=true.
     */
    @GET("orderpin/order/b/v3/order/check_unclosed_orders/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun checkUnclosedOrders(
        @Path("shop_id") shopId: String,
        @Query("need_quantity") needQuantity: Boolean
    ): BaseModel<UnclosedOrdersModel>

    /**
     * One of three history lists with different result types: this one yields
     * OnlineOrderListModel, getOrderHistory yields OrderModel, and getDeliveryOrderHistory yields
     * NewOnlineOrderListModel.
     */
    @POST("o2oms/delivery/v1/order/history/list")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getOnlineOrderHistory(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OnlineOrderListModel>

    /**
     * The path has no leading slash, so Retrofit resolves it relative to the base URL and keeps
     * any path prefix the base URL already has.
     */
    @GET("orderpin/order/b/v3/checkout_order/detail/{order_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getCheckoutOrderDetail(
        @Path("order_id") orderId: String,
        @Query("shop_id") shopId: String
    ): BaseModel<CheckoutOrderDetailModel>

    /**
     * The v4 detail read, decoding into OrderDetailV4; the v3 reads getPosOrderDetail and
     * getTableOrderDetail decode into OrderDetailModel instead.
     */
    @GET("orderpin/order/b/v4/order/detail/{order_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getOrderDetailV4(
        @Path("order_id") orderId: String,
        @Query("shop_id") shopId: String
    ): BaseModel<OrderDetailV4>

    /**
     * Returns OrderCreateResultModel like createPosOrder, so adding dishes and creating an order
     * hand back the same result type.
     */
    @POST("orderpin/order/b/v3/pos/add_dishes")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun addPosDishes(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderCreateResultModel>

    @POST("orderpin/order/b/v3/checkout_record/change_method/update")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updateCheckoutMethod(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @POST("orderpin/order/b/v3/pos/create")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun createPosOrder(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderCreateResultModel>

    @POST("orderpin/order/b/v3/order/assign_to_employee")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun assignToEmployee(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @POST("orderpin/order/b/v3/order/history/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getOrderHistory(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderModel>

    @POST("o2oms/dishes_order/b/v2/sub_order/cancel")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun cancelSubOrder(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * The bills arrive wrapped twice, BaseModel around BaseListModel around OrderBillModel, so
     * callers unwrap both layers to reach them.
     */
    @GET("orderpin/order/b/v1/bill/list/by_order/{order_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun listBillsByOrder(
        @Path("order_id") orderId: String,
        @Query("shop_id") shopId: String
    ): BaseModel<BaseListModel<OrderBillModel>>


    /**
     * Goes through the o2oms-gateway path, unlike countSubOrders, which posts to
     * dishes_order/b/v2/sub_order/count; both decode into SubOrderQuantityModel.
     */
    @POST("o2oms/o2oms-gateway/dishesOrder/v1/count")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun countDishesOrders(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<SubOrderQuantityModel>

    /**
     * Returns BaseModel<Any>, so success can only be judged from the wrapper, not from typed
     * result fields.
     */
    @POST("o2oms/dishes_order/b/v2/sub_order/confirm")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun confirmSubOrder(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Batch path beside cancelSubOrder under the same o2oms prefix and secret:merchant header.
     */
    @POST("o2oms/dishes_order/b/v2/sub_order/batch_cancel")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun batchCancelSubOrders(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * The path ends in a slash and has no placeholder. order_id is passed through @Query like
     * shop_id, not through @Path as in the detail calls.
     */
    @GET("orderpin/order/b/v3/order/open_price/list/")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun listOpenPrices(
        @Query("order_id") orderId: String,
        @Query("shop_id") shopId: String
    ): BaseModel<BaseListModel<OpenPriceListModel>>

    @POST("orderpin/order/b/v3/order/update_number_of_diners")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updateDinerCount(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Same path tail as printKitchenReceipt but under orderpin/delivery instead of orderpin/order.
     */
    @POST("orderpin/delivery/b/v1/kitchen_receipt/print/send")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printDeliveryKitchenReceipt(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @POST("o2oms/dishes_order/b/v2/parent_order/query")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun queryParentOrder(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderModel>


    /**
     * Same GET path and headers as getSubOrderDetail; only the target model differs, so the two
     * methods decode one endpoint's reply into PhoneSubOrderDetailModel and SubOrderModel
     * respectively.
     */
    @GET("orderpin/order/b/v3/sub_order/detail/{sub_order_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getPhoneSubOrderDetail(
        @Path("sub_order_id") orderId: String,
        @Query("shop_id") shopId: String
    ): BaseModel<PhoneSubOrderDetailModel>

    @POST("orderpin/delivery/b/v1/order/history/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getDeliveryOrderHistory(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<NewOnlineOrderListModel>

    /**
     * Decodes into SubOrderQuantityModel, the same type as countDishesOrders.
     */
    @POST("o2oms/dishes_order/b/v2/sub_order/count")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun countSubOrders(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<SubOrderQuantityModel>

    /**
     * A body-only move request, returning BaseModel<Any> like batchMoveDishes.
     */
    @POST("orderpin/order/b/v3/order/dishes/transfer_to_other_table")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun transferDishesToTable(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * The list query posts a body; getTransactionDetail reads one transaction by putting its id
     * where this path has "list".
     */
    @POST("orderpin/order/b/v1/backoffice/transaction/query/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryTransactions(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderTransactionModel>

    /**
     * Returns OrderDetailModel, the same type as getTableOrderDetail, though the two use different
     * v3 paths.
     */
    @GET("orderpin/order/b/v3/order/pos/detail/{order_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getPosOrderDetail(
        @Path("order_id") orderId: String,
        @Query("shop_id") shopId: String
    ): BaseModel<OrderDetailModel>

    /**
     * Decodes into UnclosedCountModel, as countUnsettledTransactions does; this endpoint sits
     * under v3 and that one under v4.
     */
    @POST("orderpin/order/b/v3/checkout_record/un_enter_tips/count")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun countUnEnterTips(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<UnclosedCountModel>

    /**
     * Posts to the same path as updatePosDishes.
     */
    @POST("orderpin/order/b/v3/pos/dishes/update")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updateDishes(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @GET("orderpin/order/b/v3/sub_order/detail/{sub_order_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getSubOrderDetail(
        @Path("sub_order_id") orderId: String,
        @Query("shop_id") shopId: String
    ): BaseModel<SubOrderModel>

    @POST("orderpin/order/b/v3/order/dishes/batch_move")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun batchMoveDishes(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * The result type comes from com.fensaren.data.ws.model rather than the order model packages
     * used by the other methods.
     */
    @POST("orderpin/order/b/v1/order/type/convert")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun convertOrderType(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderTypeConvertExtraData>

    @GET("orderpin/order/b/v3/order/table_order/detail/{order_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getTableOrderDetail(
        @Path("order_id") orderId: String,
        @Query("shop_id") shopId: String
    ): BaseModel<OrderDetailModel>

    /**
     * transaction_id is URL-encoded into the last path segment, with shop_id added as a query
     * parameter.
     */
    @GET("orderpin/order/b/v1/backoffice/transaction/query/{transaction_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getTransactionDetail(
        @Path("transaction_id") transactionId: String,
        @Query("shop_id") shopId: String
    ): BaseModel<OrderTransactionDetailModel>

    /**
     * Returns OrderCalculateModel from the same confirm package as the OrderCreateResultModel
     * returned by createPosOrder and addPosDishes.
     */
    @POST("orderpin/order/b/v3/calculate")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun calculateOrder(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderCalculateModel>

    /**
     * Batch path beside confirmSubOrder; both return BaseModel<Any>.
     */
    @POST("o2oms/dishes_order/b/v2/sub_order/batch_confirm")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun batchConfirmSubOrders(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Differs from urgeOrder only in the orderpin/delivery prefix versus orderpin/order.
     */
    @POST("orderpin/delivery/b/v1/order/urge")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun urgeDeliveryOrder(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @POST("orderpin/order/b/v3/order/urge")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun urgeOrder(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @POST("orderpin/delivery/b/v1/order/cancel")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun cancelDeliveryOrder(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Count and list share the b/v4/order/processing prefix, decoding into OngoingOrderCountModel
     * here and OrderPinOngoingOrderListModel in listProcessingOrders.
     */
    @POST("orderpin/order/b/v4/order/processing/count")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun countProcessingOrders(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OngoingOrderCountModel>

    @POST("orderpin/order/b/v1/kitchen_receipt/print/send")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printKitchenReceipt(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @POST("orderpin/order/b/v4/checkout_record/un_settled_transaction/count")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun countUnsettledTransactions(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<UnclosedCountModel>

    /**
     * Paired with markSubOrderNormal; both post to o2oms sub-order paths and return
     * BaseModel<Any>.
     */
    @POST("o2oms/dishes_order/b/v2/sub_order/mark_abnormal")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun markSubOrderAbnormal(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Typed with BillRefundResultModel under b/v2, whereas refundOrder sits under b/v1 and returns
     * BaseModel<Any>.
     */
    @POST("orderpin/order/b/v2/bill/refund")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun refundBill(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BillRefundResultModel>

    @POST("orderpin/order/b/v1/refund_order")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun refundOrder(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Same path tail as getDeliveryOperateStatus under orderpin/order instead of
     * orderpin/delivery; both decode into OrderOperationModel.
     */
    @POST("orderpin/order/b/v1/order_status_flow/operate_status")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getOperateStatus(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderOperationModel>

    @POST("orderpin/delivery/b/v1/order_status_flow/operate_status")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getDeliveryOperateStatus(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderOperationModel>

    /**
     * Posts a caller-built map, so any paging or filter fields come from the caller's body keys.
     */
    @POST("orderpin/order/b/v4/order/processing/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun listProcessingOrders(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderPinOngoingOrderListModel>

    @POST("o2oms/dishes_order/b/v2/sub_order/mark_normal")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun markSubOrderNormal(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>
}
