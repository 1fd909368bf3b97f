package com.fensaren.phone_common.order.view

/**
 * Which content the bottom sheet of an order's detail page shows.
 */
enum class OrderSheetType {
    MoreAction,
    PrintOrder,
    CancelOrder,
    Refund,
    RefundMethod,
    EditTips,
    OpenPriceModify,
}
