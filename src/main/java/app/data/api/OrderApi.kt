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
import lg.a_2
import lg.f_2
import lg.k_2
import lg.o_2
import lg.s_2
import lg.t_2

/**
 * Paths under o2oms use "secret:merchant" and paths under orderpin use "secret:delivery". Keep
 * that pairing for new methods. Map values are typed Any, so a null cannot be stored in them;
 * leave the key out instead.
 */
interface OrderApi {

    /**
     * This is the same path and signature as updateDishes, so both methods reach one endpoint.
     */
    @o_2("orderpin/order/b/v3/pos/dishes/update")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updatePosDishes(@a_2 params: MutableMap<String, Any>): BaseModel<Any>

    @o_2("orderpin/order/b/v3/order/cancel")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun cancelOrder(@a_2 params: MutableMap<String, Any>): BaseModel<OrderCancelResultModel>

    /**
     * This shares its path template with getPosOrderDetail but uses the placeholder name
     * dishes_order_id and a different response model. Each placeholder only has to match its own
     * s_2 argument.
     */
    @f_2("orderpin/order/b/v3/order/pos/detail/{dishes_order_id}")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getPosParentOrderDetail(
        @s_2("dishes_order_id") orderId: String,
        @t_2("shop_id") shopId: String
    ): BaseModel<PhoneParentOrderDetailModel>

    @o_2("orderpin/order/b/v3/order/pay_channel/update")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updatePayChannel(@a_2 params: MutableMap<String, Any>): BaseModel<Any>

    @o_2("o2oms/dishes_order/b/v2/sub_order/query")
    @k_2("secret:merchant", "url_key:domain_api_disoo")
    suspend fun querySubOrder(@a_2 params: MutableMap<String, Any>): BaseModel<OrderModel>

    /**
     * Unlike the orderpin detail calls, this one takes no shop_id.
     */
    @f_2("o2oms/delivery/v1/order/detail/{order_id}")
    @k_2("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getOnlineOrderDetail(@s_2("order_id") orderId: String): BaseModel<OnlineOrderDetailModel>

    /**
     * needQuantity is sent under the name "need_quantity".
     */
    @f_2("orderpin/order/b/v3/order/check_unclosed_orders/{shop_id}")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun checkUnclosedOrders(
        @s_2("shop_id") shopId: String,
        @t_2("need_quantity") needQuantity: Boolean
    ): BaseModel<UnclosedOrdersModel>

    /**
     * This is one of three history lists, along with getOrderHistory and getDeliveryOrderHistory.
     * Each has its own path, secret and response model, so they are not interchangeable.
     */
    @o_2("o2oms/delivery/v1/order/history/list")
    @k_2("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getOnlineOrderHistory(@a_2 params: MutableMap<String, Any>): BaseModel<OnlineOrderListModel>

    @f_2("orderpin/order/b/v3/checkout_order/detail/{order_id}")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getCheckoutOrderDetail(
        @s_2("order_id") orderId: String,
        @t_2("shop_id") shopId: String
    ): BaseModel<CheckoutOrderDetailModel>

    @f_2("orderpin/order/b/v4/order/detail/{order_id}")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getOrderDetailV4(
        @s_2("order_id") orderId: String,
        @t_2("shop_id") shopId: String
    ): BaseModel<OrderDetailV4>

    @o_2("orderpin/order/b/v3/pos/add_dishes")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun addPosDishes(@a_2 params: MutableMap<String, Any>): BaseModel<OrderCreateResultModel>

    @o_2("orderpin/order/b/v3/checkout_record/change_method/update")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updateCheckoutMethod(@a_2 params: MutableMap<String, Any>): BaseModel<Any>

    @o_2("orderpin/order/b/v3/pos/create")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun createPosOrder(@a_2 params: MutableMap<String, Any>): BaseModel<OrderCreateResultModel>

    @o_2("orderpin/order/b/v3/order/assign_to_employee")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun assignToEmployee(@a_2 params: MutableMap<String, Any>): BaseModel<Any>

    @o_2("orderpin/order/b/v3/order/history/list")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getOrderHistory(@a_2 params: MutableMap<String, Any>): BaseModel<OrderModel>

    @o_2("o2oms/dishes_order/b/v2/sub_order/cancel")
    @k_2("secret:merchant", "url_key:domain_api_disoo")
    suspend fun cancelSubOrder(@a_2 params: MutableMap<String, Any>): BaseModel<Any>

    /**
     * Bills come wrapped in BaseListModel, not as a bare list.
     */
    @f_2("orderpin/order/b/v1/bill/list/by_order/{order_id}")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun listBillsByOrder(
        @s_2("order_id") orderId: String,
        @t_2("shop_id") shopId: String
    ): BaseModel<BaseListModel<OrderBillModel>>


    /**
     * This path uses the o2oms-gateway segment and camel-case dishesOrder. countSubOrders returns
     * the same model from a different path.
     */
    @o_2("o2oms/o2oms-gateway/dishesOrder/v1/count")
    @k_2("secret:merchant", "url_key:domain_api_disoo")
    suspend fun countDishesOrders(@a_2 params: MutableMap<String, Any>): BaseModel<SubOrderQuantityModel>

    @o_2("o2oms/dishes_order/b/v2/sub_order/confirm")
    @k_2("secret:merchant", "url_key:domain_api_disoo")
    suspend fun confirmSubOrder(@a_2 params: MutableMap<String, Any>): BaseModel<Any>

    @o_2("o2oms/dishes_order/b/v2/sub_order/batch_cancel")
    @k_2("secret:merchant", "url_key:domain_api_disoo")
    suspend fun batchCancelSubOrders(@a_2 params: MutableMap<String, Any>): BaseModel<Any>

    /**
     * The path ends in a slash and has no placeholder. order_id is passed through t_2 like
     * shop_id, not through s_2 as in the detail calls.
     */
    @f_2("orderpin/order/b/v3/order/open_price/list/")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun listOpenPrices(
        @t_2("order_id") orderId: String,
        @t_2("shop_id") shopId: String
    ): BaseModel<BaseListModel<OpenPriceListModel>>

    @o_2("orderpin/order/b/v3/order/update_number_of_diners")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updateDinerCount(@a_2 params: MutableMap<String, Any>): BaseModel<Any>

    /**
     * This is the delivery counterpart of printKitchenReceipt, at a separate path.
     */
    @o_2("orderpin/delivery/b/v1/kitchen_receipt/print/send")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printDeliveryKitchenReceipt(@a_2 params: MutableMap<String, Any>): BaseModel<Any>

    @o_2("o2oms/dishes_order/b/v2/parent_order/query")
    @k_2("secret:merchant", "url_key:domain_api_disoo")
    suspend fun queryParentOrder(@a_2 params: MutableMap<String, Any>): BaseModel<OrderModel>


    /**
     * This shares its path with getSubOrderDetail but is parsed as PhoneSubOrderDetailModel.
     */
    @f_2("orderpin/order/b/v3/sub_order/detail/{sub_order_id}")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getPhoneSubOrderDetail(
        @s_2("sub_order_id") orderId: String,
        @t_2("shop_id") shopId: String
    ): BaseModel<PhoneSubOrderDetailModel>

    @o_2("orderpin/delivery/b/v1/order/history/list")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getDeliveryOrderHistory(@a_2 params: MutableMap<String, Any>): BaseModel<NewOnlineOrderListModel>

    @o_2("o2oms/dishes_order/b/v2/sub_order/count")
    @k_2("secret:merchant", "url_key:domain_api_disoo")
    suspend fun countSubOrders(@a_2 params: MutableMap<String, Any>): BaseModel<SubOrderQuantityModel>

    @o_2("orderpin/order/b/v3/order/dishes/transfer_to_other_table")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun transferDishesToTable(@a_2 params: MutableMap<String, Any>): BaseModel<Any>

    @o_2("orderpin/order/b/v1/backoffice/transaction/query/list")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryTransactions(@a_2 params: MutableMap<String, Any>): BaseModel<OrderTransactionModel>

    /**
     * This path template is the same as getPosParentOrderDetail's, parsed as OrderDetailModel.
     */
    @f_2("orderpin/order/b/v3/order/pos/detail/{order_id}")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getPosOrderDetail(
        @s_2("order_id") orderId: String,
        @t_2("shop_id") shopId: String
    ): BaseModel<OrderDetailModel>

    @o_2("orderpin/order/b/v3/checkout_record/un_enter_tips/count")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun countUnEnterTips(@a_2 params: MutableMap<String, Any>): BaseModel<UnclosedCountModel>

    @o_2("orderpin/order/b/v3/pos/dishes/update")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updateDishes(@a_2 params: MutableMap<String, Any>): BaseModel<Any>

    /**
     * The same path as getPhoneSubOrderDetail, parsed into SubOrderModel.
     */
    @f_2("orderpin/order/b/v3/sub_order/detail/{sub_order_id}")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getSubOrderDetail(
        @s_2("sub_order_id") orderId: String,
        @t_2("shop_id") shopId: String
    ): BaseModel<SubOrderModel>

    @o_2("orderpin/order/b/v3/order/dishes/batch_move")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun batchMoveDishes(@a_2 params: MutableMap<String, Any>): BaseModel<Any>

    @o_2("orderpin/order/b/v1/order/type/convert")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun convertOrderType(@a_2 params: MutableMap<String, Any>): BaseModel<OrderTypeConvertExtraData>

    @f_2("orderpin/order/b/v3/order/table_order/detail/{order_id}")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getTableOrderDetail(
        @s_2("order_id") orderId: String,
        @t_2("shop_id") shopId: String
    ): BaseModel<OrderDetailModel>

    @f_2("orderpin/order/b/v1/backoffice/transaction/query/{transaction_id}")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getTransactionDetail(
        @s_2("transaction_id") transactionId: String,
        @t_2("shop_id") shopId: String
    ): BaseModel<OrderTransactionDetailModel>

    @o_2("orderpin/order/b/v3/calculate")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun calculateOrder(@a_2 params: MutableMap<String, Any>): BaseModel<OrderCalculateModel>

    @o_2("o2oms/dishes_order/b/v2/sub_order/batch_confirm")
    @k_2("secret:merchant", "url_key:domain_api_disoo")
    suspend fun batchConfirmSubOrders(@a_2 params: MutableMap<String, Any>): BaseModel<Any>

    /**
     * urgeDeliveryOrder and urgeOrder differ only in the delivery versus order path segment.
     */
    @o_2("orderpin/delivery/b/v1/order/urge")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun urgeDeliveryOrder(@a_2 params: MutableMap<String, Any>): BaseModel<Any>

    @o_2("orderpin/order/b/v3/order/urge")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun urgeOrder(@a_2 params: MutableMap<String, Any>): BaseModel<Any>

    /**
     * cancelOrder, cancelSubOrder and cancelDeliveryOrder hit three different paths. Only
     * cancelOrder returns a typed result.
     */
    @o_2("orderpin/delivery/b/v1/order/cancel")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun cancelDeliveryOrder(@a_2 params: MutableMap<String, Any>): BaseModel<Any>

    /**
     * The count and listProcessingOrders both use the v4 processing paths.
     */
    @o_2("orderpin/order/b/v4/order/processing/count")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun countProcessingOrders(@a_2 params: MutableMap<String, Any>): BaseModel<OngoingOrderCountModel>

    @o_2("orderpin/order/b/v1/kitchen_receipt/print/send")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printKitchenReceipt(@a_2 params: MutableMap<String, Any>): BaseModel<Any>

    @o_2("orderpin/order/b/v4/checkout_record/un_settled_transaction/count")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun countUnsettledTransactions(@a_2 params: MutableMap<String, Any>): BaseModel<UnclosedCountModel>

    @o_2("o2oms/dishes_order/b/v2/sub_order/mark_abnormal")
    @k_2("secret:merchant", "url_key:domain_api_disoo")
    suspend fun markSubOrderAbnormal(@a_2 params: MutableMap<String, Any>): BaseModel<Any>

    /**
     * This is the v2 bill refund with a typed result. refundOrder is a separate v1 path that
     * returns Any.
     */
    @o_2("orderpin/order/b/v2/bill/refund")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun refundBill(@a_2 params: MutableMap<String, Any>): BaseModel<BillRefundResultModel>

    @o_2("orderpin/order/b/v1/refund_order")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun refundOrder(@a_2 params: MutableMap<String, Any>): BaseModel<Any>

    /**
     * getOperateStatus and getDeliveryOperateStatus return the same model from the order and
     * delivery paths respectively.
     */
    @o_2("orderpin/order/b/v1/order_status_flow/operate_status")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getOperateStatus(@a_2 params: MutableMap<String, Any>): BaseModel<OrderOperationModel>

    @o_2("orderpin/delivery/b/v1/order_status_flow/operate_status")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getDeliveryOperateStatus(@a_2 params: MutableMap<String, Any>): BaseModel<OrderOperationModel>

    @o_2("orderpin/order/b/v4/order/processing/list")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun listProcessingOrders(@a_2 params: MutableMap<String, Any>): BaseModel<OrderPinOngoingOrderListModel>

    @o_2("o2oms/dishes_order/b/v2/sub_order/mark_normal")
    @k_2("secret:merchant", "url_key:domain_api_disoo")
    suspend fun markSubOrderNormal(@a_2 params: MutableMap<String, Any>): BaseModel<Any>
}
