/*
 * Shared string constants for order sources, order types, statuses, payment methods and the
 * delivery platform, compiled into a Java class named OrderModelKt so Java callers can reach them
 * as static fields.
 */
@file:JvmName("OrderModelKt")

package com.fensaren.data.order.model

const val order_source_merchant = "merchant"

const val order_source_applet = "applet"

const val order_type_takeaway = "take-away"

const val order_type_in_store = "in-store"

const val order_type_bar_tab = "bar_tab"

const val order_type_dine_in = "dine_in"

const val order_type_self_pick_up = "self_pick_up"

const val order_type_delivery = "self_delivery"

const val order_status_unconfirmed = "UNCONFIRMED"

const val order_status_confirmed = "CONFIRMED"

const val order_status_abnormal = "ABNORMAL"

const val order_status_cancel = "CANCELLED"

const val order_status_paid = "PAID"

const val order_status_unpaid = "UNPAID"

const val order_status_refunded = "REFUNDED"

const val order_pay_method_offline = "offline"

const val order_pay_method_online = "online"

const val order_source_kiosk = "kiosk"

const val order_source_e_menu = "e-menu"

const val order_source_online_ordering = "online_ordering"

/**
 * Holds the same value as order_type_delivery, so matching on the string alone cannot tell which
 * of the two constants was meant.
 */
const val delivery_platform_self_delivery = "self_delivery"
