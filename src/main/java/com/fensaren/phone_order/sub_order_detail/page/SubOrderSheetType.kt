package com.fensaren.phone_order.sub_order_detail.page

/** Which content the bottom sheet of a sub-order's detail page shows. */
enum class SubOrderSheetType {
    OpenPrice,
    PrintOrder,
}
