/*
 * Defines the Room table of print jobs, keyed by print ID and printer serial number, with embedded
 * custom data, retry counters and status fields.
 */
package com.fensaren.export_db.entity

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index

/**
 * The composite key lets one print ID have one row per printer, and the index on nextRetryTime
 * speeds queries that filter or sort by it.
 */
@Entity(
    tableName = "print_work_list",
    primaryKeys = ["printId", "printerSn"],
    indices = [Index("nextRetryTime")]
)
/**
 * ColumnInfo defaults set database-level values for retry and job status columns, separate from
 * the Kotlin constructor defaults.
 */
data class PrintWorkListEntity(
    val id: Int? = 0,
    val shopId: String,
    val printerSn: String,
    val printerName: String,
    val orderType: String,
    val printId: String,
    @Embedded
    val customData: CustomData? = null,
    var printWorkStatus: Int? = 0,
    var printWorkFailRetry: Boolean? = true,
    var orderInfo: String,
    val addWorkTime: String,
    val addWorkTimestamp: Long,
    var models: String? = "",
    @ColumnInfo(defaultValue = "0")
    var retryCount: Int = 0,
    @ColumnInfo(defaultValue = "0")
    var nextRetryTime: Long = 0,
    @ColumnInfo(defaultValue = "Pending")
    var printJobStatus: String = "Pending"
)
