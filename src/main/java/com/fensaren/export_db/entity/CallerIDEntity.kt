/*
 * A Room row for caller_id, keyed on company_id and phone together, so a phone appears once per
 * company.
 */
package com.fensaren.export_db.entity

import androidx.room.Entity

@Entity(tableName = "caller_id", primaryKeys = ["company_id", "phone"])
data class CallerIDEntity(
    var company_id: String = "",
    var phone: String= "",
    var user_id: String="",
    var name: String="",
    var avatar: String="",
    var is_show_dialog: Boolean = true,
    var create_at: Long = 0,
    var update_at: Long = 0
)
