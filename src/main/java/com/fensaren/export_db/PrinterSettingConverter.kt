/*
 * Lets Room store a PrinterSetting as a JSON text column and read it back.
 */
package com.fensaren.export_db

import androidx.room.TypeConverter
import com.fensaren.export_db.entity.PrinterSetting
import com.google.gson.Gson

/**
 * Stores PrinterEntity.print_setting as JSON text.
 */
class PrinterSettingConverter {
    /**
     * If Gson returns null, a default PrinterSetting is used, so reads never yield null.
     */
    @TypeConverter
    fun fromJson(value: String): PrinterSetting = gson.fromJson(value, PrinterSetting::class.java) ?: PrinterSetting()

    @TypeConverter
    fun toJson(setting: PrinterSetting): String = gson.toJson(setting)

    private val gson = Gson()
}
