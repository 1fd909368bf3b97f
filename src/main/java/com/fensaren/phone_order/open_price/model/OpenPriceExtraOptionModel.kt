package com.fensaren.phone_order.open_price.model

/**
 * 开价菜品的附加选项数据模型
 *
 * @param name 选项名称
 * @param price 选项额外价格
 */
data class OpenPriceExtraOptionModel(val name: String, val price: Long)
