/*
 * Room migration from version 18 to 19 with two steps: it adds an isRetry integer column to
 * printer, which every existing printer row receives as 1, and creates an empty print_work_list
 * table. The 23 to 24 migration adds isInternalMessage to this table and the 24 to 25 migration
 * rebuilds it by reading these columns by name, so renaming one here breaks that copy.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 数据库迁移: 添加打印机重试列和创建打印工作列表表
 * 
 * 1. 为 printer 表添加 isRetry 字段
 * 2. 创建 print_work_list 表用于存储打印任务
 */
public class AddRetryColumnsAndCreatePrintWorkList extends Migration {

    public AddRetryColumnsAndCreatePrintWorkList() {
        super(18, 19);
    }

    /**
     * The ALTER has no existence check, so if printer already has isRetry SQLite rejects the
     * duplicate column and the migration throws, while IF NOT EXISTS keeps an existing
     * print_work_list unchanged even if its columns differ. The key is the pair (printId,
     * printerSn): job P1 sent to printers A and B gives two rows, but a second P1 row for A
     * conflicts; id is a plain nullable INTEGER, not the key.
     */
    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // 1. 给 printer 表添加 isRetry 字段
        database.execSQL("ALTER TABLE `printer` ADD COLUMN `isRetry` INTEGER DEFAULT 1");
        
        // 2. 创建 print_work_list 表
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `print_work_list` (" +
            "`id` INTEGER, " +
            "`shopId` TEXT NOT NULL, " +
            "`printerSn` TEXT NOT NULL, " +
            "`printerName` TEXT NOT NULL, " +
            "`orderType` TEXT NOT NULL, " +
            "`printId` TEXT NOT NULL, " +
            "`printWorkStatus` INTEGER, " +
            "`printWorkFailRetry` INTEGER, " +
            "`orderInfo` TEXT NOT NULL, " +
            "`addWorkTime` TEXT NOT NULL, " +
            "`addWorkTimestamp` INTEGER NOT NULL, " +
            "`models` TEXT, " +
            "`bar_tab_id` TEXT, " +
            "`event` TEXT, " +
            "`order_id` TEXT, " +
            "`service_type` TEXT, " +
            "`order_type` TEXT, " +
            "`sub_type` TEXT, " +
            "`order_id_type` TEXT, " +
            "`biz_type` TEXT, " +
            "`print_condition` TEXT, " +
            "`checkout_id` TEXT, " +
            "`table_id` TEXT, " +
            "`new_order_table_id` TEXT, " +
            "`food_back_id` TEXT, " +
            "`extend_id` TEXT, " +
            "`parent_order_id` TEXT, " +
            "`trigger_source` TEXT, " +
            "`operator_id` TEXT, " +
            "`device_type` TEXT, " +
            "`bizId` TEXT, " +
            "`taskId` TEXT, " +
            "`receiptType` TEXT, " +
            "`is_label_print` INTEGER, " +
            "`retry_count` INTEGER, " +
            "`addPrintWorkTimestamp` INTEGER, " +
            "`tableNumber` TEXT, " +
            "`mealNumber` TEXT, " +
            "PRIMARY KEY(`printId`, `printerSn`)" +
            ")"
        );
    }
}
