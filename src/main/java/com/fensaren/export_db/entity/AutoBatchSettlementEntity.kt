/*
 * A Room row for auto_batch_settlement. id stays null until insert, when autoGenerate assigns it,
 * and the other fields have defaults so a no-argument constructor works.
 */
package com.fensaren.export_db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "auto_batch_settlement")
data class AutoBatchSettlementEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int? = null,
    var company_id: String = "",
    var date: String = "",
    var status: Boolean = false,
    var amount: Long = 0,
    var sn: String = "",
    var reason_type: Int = 0,
    var is_auto: Boolean = false,
    var create_at: Long = 0,
    var update_at: Long = 0
)
