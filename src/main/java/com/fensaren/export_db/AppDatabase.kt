package com.fensaren.export_db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val migration8To9 = object : Migration(8, 9) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE printer_tmp (id INTEGER PRIMARY KEY AUTOINCREMENT, sn TEXT NOT NULL, name TEXT NOT NULL, device_name TEXT NOT NULL, shop_id TEXT NOT NULL, printer_type TEXT NOT NULL DEFAULT 'bluetooth', printer_brand TEXT NOT NULL DEFAULT 'universal', printer_mode TEXT NOT NULL DEFAULT 'text', print_setting TEXT NOT NULL, print_width INTEGER NOT NULL DEFAULT 0, create_at INTEGER NOT NULL, update_at INTEGER NOT NULL)")
        // printer_brand and printer_mode are not copied, so existing rows take 'universal' and
        // 'text'; id is omitted, so rows get fresh ids.
        database.execSQL("INSERT INTO printer_tmp (sn, name, device_name, shop_id, printer_type, print_setting, print_width, create_at, update_at) SELECT sn, name, device_name, shop_id, printer_type, print_setting, print_width, create_at, update_at FROM printer")
        database.execSQL("DROP TABLE printer")
        // Renaming only after the drop, because the name printer must be free first.
        database.execSQL("ALTER TABLE printer_tmp RENAME TO printer")
    }
}
