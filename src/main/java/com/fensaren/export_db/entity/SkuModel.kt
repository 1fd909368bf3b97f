package com.fensaren.export_db.entity

data class SkuModel(
    var currency: String = "",
    var id: String = "",
    var sale_price: Long = 0,
    var spec: SkuSpec = SkuSpec(),
    var stock_status: String = "",  //any valid string, when it is set as 'soldout', means this sku is marked as soldout

    // 填充数据
    var tax_amount: Long = 0,
    var tax_amount_hp: String = "",
    var price_after_tax: Long = 0,
    var price_pre_tax: Long = 0,
    var price_pre_tax_hp: String = "",
    var reference_price: Long = 0,
    var sale_price_diff: Long = 0,
    var dual_price_list: List<PriceInfoModel>? = null,
)
