package com.fensaren.data.shop.model

/**
 * 存金/提金
 *
 * @property enum 枚举
 * @property is_enum 是否是枚举
 * @property name 名称
 */
data class CashOperationOption(
    val enum: String? = null,
    val is_enum: Boolean? = null,
    val name: String?
)
