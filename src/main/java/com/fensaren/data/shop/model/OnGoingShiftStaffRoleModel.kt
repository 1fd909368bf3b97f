/*
 * Holds one staff role; getRoleName shows name when role_type maps to no display name.
 */
package com.fensaren.data.shop.model

data class OnGoingShiftStaffRoleModel(
    val name: String,
    val role_type: String
)
