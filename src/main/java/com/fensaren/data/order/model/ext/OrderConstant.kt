/*
 * String constants that order code compares against values carried in order data: event names, a
 * preference key, order source, delivery status, order type, payment status, payment method,
 * refund reason, delivery method and delivery origin. Matching is exact string equality, so each
 * value must match the data character for character, including case and hyphen versus underscore.
 * Some values repeat across groups, for example "merchant", "applet" and "self_delivery". A match
 * therefore only means something when it is made against the field that group describes.
 */
package com.fensaren.data.order.model.ext

/**
 * The value differs from event_finish_order_detail_page below, so listeners can tell
 * the two apart by value.
 */
const val event_refresh_order_detail_page = "event_refresh_order_detail_page"
const val event_finish_order_detail_page = "event_finish_order_detail_page"
/**
 * Used as a preference key, so renaming the value makes any value already stored under the old key
 * unreachable.
 */
const val preference_key_select_refund_inventory = "preference_key_select_refund_inventory"

// source
const val source_merchant = "merchant" // 商家新增的订单
const val source_applet = "applet" // 小程序新增的订单
const val source_thirdparty_sync = "thirdparty_sync" // 外卖平台同步的订单
const val source_h5 = "h5" // h5新增的订单
const val source_kiosk = "kiosk" // kiosk新增的订单
const val source_e_menu = "e-menu" // e_menu新增的订单
const val source_mini_program = "mini_program" // mini_program新增的订单
const val source_manual = "manual" // 手动录单
const val source_online_ordering = "online_ordering" // online ordering


// delivery_status
const val delivery_status_to_accept = "to_accept" // 待接单
const val delivery_status_preparing = "preparing" // 做某些商家特有的加工处理，非接单
/**
 * Unlike most values in this group, it carries no explanatory note.
 */
const val delivery_status_out_of_delivery = "out_of_delivery"
const val delivery_status_ready = "ready" // 包括接单、备餐全部做完
const val delivery_status_reject_cancelled = "reject_cancelled" // 拒单变成已取消的状态
const val delivery_status_to_deliver_cancelled = "to_deliver_cancelled" // 没有送到取消的状态
const val delivery_status_delivering_cancelled = "delivering_cancelled" // 送到时候取消的状态
const val delivery_status_cancelled = "cancelled" // 正常取消订单的状态,如果有refund —>refunded
const val delivery_status_completed = "completed" // 交易完成的状态
const val delivery_status_refunded = "refunded" // 完全退款订单
const val delivery_status_upcoming_cancelled = "upcoming_cancelled"


// type
const val type_dine_in_request = "in-store" // dine-in
/**
 * Has the same value as delivery_method_self_delivery, so it only tells the two apart when
 * compared against the type field.
 */
const val type_delivery_request = "self_delivery"
const val type_take_away_request = "take-away" // Take Away
const val type_self_pick_up_request = "self_pick_up"
/**
 * "in-store", "take-away" and "merchant-delivered" are hyphenated, while "self_delivery" and
 * "self_pick_up" use underscores, and comparisons are exact.
 */
const val type_merchant_delivered = "merchant-delivered"


// status
const val status_unconfirmed_request = "UNCONFIRMED" // 待确认
const val status_cancelled_request = "CANCELLED" // 我们自己的状态，已取消
const val status_unpaid_request = "UNPAID" // 待支付
const val status_paid_request = "PAID" // 支付完成
const val status_refunded_request = "REFUNDED" // 退款完成

/**
 * The getPayment extensions pick online_payment only on this exact value, and any other method,
 * including null, falls to offline_payment.
 */
const val payment_method_online_request = "online"
const val payment_method_cashier_request = "offline"


// refund_reason
const val refund_reason_do_not_wanna_eat = "do_not_wanna_eat"
const val refund_reason_order_wrong = "order_wrong"
const val refund_reason_service_time_too_long = "service_time_too_long"
const val refund_reason_other = "other"


// delivery_method
const val delivery_method_self_pick_up = "self_pick_up" // 自提
const val delivery_method_platform_delivery = "platform_delivery" // 平台配送
const val delivery_method_self_delivery = "self_delivery" // 商家配送


// delivery_origin
const val delivery_origin_merchant = "merchant"
const val delivery_origin_applet = "applet"
