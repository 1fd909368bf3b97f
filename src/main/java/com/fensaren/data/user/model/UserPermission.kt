package com.fensaren.data.user.model

/**
 * 权限结构数据
 */
data class UserPermission(
    val items: List<String>
)
