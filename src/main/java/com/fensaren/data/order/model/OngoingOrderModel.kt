/*
 * Extension predicates classify an ongoing order by matching its raw string fields against fixed
 * literals. Two mappers turn order-pin items and third-party delivery list items into the same
 * OngoingOrderItemModel, so the predicates can be applied to both sources. The third-party mapper
 * sets is_third_party and computes duration and per-status counts itself.
 */
package com.fensaren.data.order.model

import com.fensaren.data.delivery.orderpin.model.DeliveryListItemModel
import java.util.concurrent.TimeUnit

fun OngoingOrderItemModel.isOrderPaid() = paidStatus == "paid"
/**
 * A null paidStatus counts as unpaid, so a null status is unpaid but never paid. Any other
 * non-null value makes both isOrderPaid and isOrderUnPaid false.
 */
fun OngoingOrderItemModel.isOrderUnPaid() = (paidStatus ?: "unpaid") == "unpaid"
/**
 * True only when order_type is self_delivery and origin is anything but merchant, null included,
 * which keeps it disjoint from isMerchantDelivery.
 */
fun OngoingOrderItemModel.isSelfDelivery() = (order_type == "self_delivery" && origin != "merchant") || order_type == "self_delivery" && origin != "merchant"
fun OngoingOrderItemModel.isTakeAway() = order_type == "take-away"
fun OngoingOrderItemModel.isSelfPickUp() = order_type == "self_pick_up"
fun OngoingOrderItemModel.isDineIn() = order_type == "in-store"
fun OngoingOrderItemModel.isMerchantDelivery() = order_type == "self_delivery" && origin == "merchant"
/**
 * A null origin is not in the list, so it yields false.
 */
fun OngoingOrderItemModel.isFromApplet() = origin in listOf("applet", "online_ordering")
fun OngoingOrderItemModel.isThirdParty() = is_third_party == true
/**
 * Both the tab id and the tab name must be non-null and non-empty; if either is missing, this is
 * false.
 */
fun OngoingOrderItemModel.isBarTab() = !bar_tab_id.isNullOrEmpty() && !bar_tab_name.isNullOrEmpty()
fun OngoingOrderItemModel.isGiftCard() = is_gift_card == true

/**
 * Copies each field one-to-one with no conversion. is_third_party and the platform icon and name
 * are not passed, so isThirdParty on the result depends on the model's own value for that field.
 */
fun transferOrderPinOngoingOrderToOngoingOrder(orderPinOngoingOrderItem: OrderPinOngoingOrderModel): OngoingOrderItemModel {
    return OngoingOrderItemModel(
        create_at =  orderPinOngoingOrderItem.create_at,
        dishes_num = orderPinOngoingOrderItem.dishes_num,
        dishes_ready_quantity = orderPinOngoingOrderItem.dishes_ready_quantity,
        number_of_diners =  orderPinOngoingOrderItem.number_of_diners,
        duration =  orderPinOngoingOrderItem.duration,
        is_table_order =  orderPinOngoingOrderItem.is_table_order,
        order_id =  orderPinOngoingOrderItem.order_id,
        order_type =  orderPinOngoingOrderItem.order_type,
        origin =  orderPinOngoingOrderItem.origin,
        pick_up_code =  orderPinOngoingOrderItem.pick_up_code,
        table_id =  orderPinOngoingOrderItem.table_id,
        table_num =  orderPinOngoingOrderItem.table_num,
        total_price =  orderPinOngoingOrderItem.total_price,
        is_urge =  orderPinOngoingOrderItem.is_urge,
        order_by =  orderPinOngoingOrderItem.order_by,
        sub_order_count =  orderPinOngoingOrderItem.sub_order_count,
        bar_tab_id = orderPinOngoingOrderItem.bar_tab_id,
        bar_tab_name = orderPinOngoingOrderItem.bar_tab_name,
        is_gift_card = orderPinOngoingOrderItem.is_gift_card,
        timeoutDays = orderPinOngoingOrderItem.timeoutDays,
        orderStatus = orderPinOngoingOrderItem.orderStatus,
        mealPrepareStatus = orderPinOngoingOrderItem.mealPrepareStatus,
        fulfillmentStatus = orderPinOngoingOrderItem.fulfillmentStatus,
        paidStatus = orderPinOngoingOrderItem.paidStatus
    )
}

fun transferThirdPartyOngoingOrderToOngoingOrder(thirdPartyOngoingOrderItem: DeliveryListItemModel): OngoingOrderItemModel {
    // order_at is treated as epoch milliseconds and used both as create_at and as the base for
    // duration.
    val placedTimestamp = thirdPartyOngoingOrderItem.order_at

    // duration is whole minutes elapsed at the moment of mapping, truncated, so 150,000 ms elapsed
    // gives 2, and it does not change afterward. sub_order_count puts 1 on the single matching
    // status and 0 on the others. cancelled and completed are always 0, and a status matching none
    // of the five leaves every count at 0.
    return OngoingOrderItemModel(
        create_at = placedTimestamp,
        dishes_num = thirdPartyOngoingOrderItem.dishesQuantity,
        dishes_ready_quantity = null,
        duration = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - placedTimestamp),
        is_table_order = false,
        order_id =  thirdPartyOngoingOrderItem.orderId,
        order_type = thirdPartyOngoingOrderItem.deliveryMethod,
        pick_up_code = thirdPartyOngoingOrderItem.mealNumber,
        total_price =  thirdPartyOngoingOrderItem.amountDisplay,
        is_urge =  thirdPartyOngoingOrderItem.is_urge,
        sub_order_count = OngoingOrderItemSubOrderCount(
            cancelled = 0,
            completed = 0,
            out_of_delivery = if(thirdPartyOngoingOrderItem.status == "out_of_delivery") 1 else 0,
            preparing = if(thirdPartyOngoingOrderItem.status == "preparing") 1 else 0,
            ready = if(thirdPartyOngoingOrderItem.status == "ready") 1 else 0,
            to_accept = if(thirdPartyOngoingOrderItem.status == "to_accept") 1 else 0,
            upcoming = if(thirdPartyOngoingOrderItem.status == "upcoming") 1 else 0
        ),
        is_third_party = thirdPartyOngoingOrderItem.is_third_party,
        platform_icon = thirdPartyOngoingOrderItem.platform_icon,
        platform_name = thirdPartyOngoingOrderItem.platform_name,
        is_gift_card = thirdPartyOngoingOrderItem.is_gift_card,
        orderStatus = thirdPartyOngoingOrderItem.orderStatus,
        mealPrepareStatus = thirdPartyOngoingOrderItem.mealPrepareStatus,
        fulfillmentStatus = thirdPartyOngoingOrderItem.fulfillmentStatus,
        paidStatus = thirdPartyOngoingOrderItem.paidStatus
    )
}
