/*
 * Holds receipt settings plus two print flags that default to true.
 */
package com.fensaren.export_db.entity

data class OrderSetting(
    // 收据设置
    var receipt_setting: List<ReceiptSetting>? = null,
    // 是否打印其他设备的订单
    val isPrintOtherDeviceOrder: Boolean = true,
    // 是否打印非餐厅下单
    val isPrintNotMerchantPlaceOrder: Boolean = true,
)
