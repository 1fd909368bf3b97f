/*
 * Room migration from version 24 to 25 that rebuilds print_work_list instead of altering it. It
 * creates a copy table with three extra columns, copies every row across, drops the old table,
 * renames the copy and indexes nextRetryTime. The steps must run in this order: the copy reads the
 * old table before the drop, the rename needs the old name to be free, and the index is built on
 * the renamed table.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 版本 24 → 25
 * 重建 print_work_list 表：
 * - 新增 retryCount、nextRetryTime、printJobStatus 字段
 */
public class RebuildPrintWorkList extends Migration {

    public RebuildPrintWorkList() {
        super(24, 25);
    }

    /**
     * The three new columns are NOT NULL with defaults, and the INSERT names none of them, so
     * every copied row gets retryCount 0, nextRetryTime 0 and printJobStatus 'Pending'; the old
     * retry_count is a separate column and is copied as it was. Values go to the INSERT columns by
     * position, so the SELECT list must keep the same order as the INSERT list, even though both
     * differ from the table's order. The SELECT reads isInternalMessage, which only exists once
     * the 23 to 24 migration has run.
     */
    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // 1. 建新表
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `_new_print_work_list` (" +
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
            "`retryCount` INTEGER NOT NULL DEFAULT 0, " +
            "`nextRetryTime` INTEGER NOT NULL DEFAULT 0, " +
            "`printJobStatus` TEXT NOT NULL DEFAULT 'Pending', " +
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
            "`isInternalMessage` INTEGER, " +
            "PRIMARY KEY(`printId`, `printerSn`))"
        );

        // 2. 复制旧数据（旧表无 retryCount/nextRetryTime/printJobStatus，使用默认值）
        database.execSQL(
            "INSERT INTO `_new_print_work_list` (" +
            "`orderType`,`operator_id`,`bar_tab_id`,`trigger_source`,`device_type`," +
            "`table_id`,`tableNumber`,`checkout_id`,`addWorkTimestamp`,`printId`," +
            "`sub_type`,`extend_id`,`retry_count`,`bizId`,`mealNumber`," +
            "`id`,`shopId`,`parent_order_id`,`event`,`order_type`," +
            "`models`,`receiptType`,`order_id_type`,`biz_type`,`printerName`," +
            "`print_condition`,`food_back_id`,`service_type`,`printWorkFailRetry`," +
            "`new_order_table_id`,`orderInfo`,`is_label_print`,`printerSn`," +
            "`printWorkStatus`,`isInternalMessage`,`order_id`," +
            "`addPrintWorkTimestamp`,`addWorkTime`,`taskId`) " +
            "SELECT " +
            "`orderType`,`operator_id`,`bar_tab_id`,`trigger_source`,`device_type`," +
            "`table_id`,`tableNumber`,`checkout_id`,`addWorkTimestamp`,`printId`," +
            "`sub_type`,`extend_id`,`retry_count`,`bizId`,`mealNumber`," +
            "`id`,`shopId`,`parent_order_id`,`event`,`order_type`," +
            "`models`,`receiptType`,`order_id_type`,`biz_type`,`printerName`," +
            "`print_condition`,`food_back_id`,`service_type`,`printWorkFailRetry`," +
            "`new_order_table_id`,`orderInfo`,`is_label_print`,`printerSn`," +
            "`printWorkStatus`,`isInternalMessage`,`order_id`," +
            "`addPrintWorkTimestamp`,`addWorkTime`,`taskId` " +
            "FROM `print_work_list`");

        // 3. 替换表
        database.execSQL("DROP TABLE `print_work_list`");
        // The copy keeps the old name only through this rename after the DROP, since two tables
        // cannot share print_work_list. The index on nextRetryTime is created last so that it
        // belongs to the renamed table; it lets lookups filtered or ordered by nextRetryTime avoid
        // scanning every row.
        database.execSQL("ALTER TABLE `_new_print_work_list` RENAME TO `print_work_list`");

        // 4. 创建索引
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_print_work_list_nextRetryTime` " +
            "ON `print_work_list` (`nextRetryTime`)");
    }
}
