/*
 * Holds one staff member on the ongoing shift; roles feed getRoleName's joined string.
 */
package com.fensaren.data.shop.model

data class OnGoingShiftStaffItemModel(
    val account: String?,
    val nickname: String?,
    val roles: List<OnGoingShiftStaffRoleModel>?,
    val tags: Any?,
    val user_id: String?
)
