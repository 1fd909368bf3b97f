package com.fensaren.data.shop.model

import util.isTrue
import com.fensaren.data.user.model.getRoleName

// Joins the display names of all roles; falls back to the role's own name when the type has no known name.
fun OnGoingShiftStaffItemModel.getRoleName(): String {
    // A null roles makes isNotEmpty() null, which counts as false here, giving an empty string.
    return if (roles?.isNotEmpty().isTrue()) {
        // Two roles give "A, B", joined with a comma and space.
        roles!!.joinToString(", ") {
            val roleType = getRoleName(it.role_type)
            if (roleType.isEmpty()) {
                it.name
            } else {
                roleType
            }
        }
    } else {
        ""
    }
}
