/*
 * Lets the activity component inject a TableListActivity instance's dependencies.
 */
package com.fensaren.phone_table.table.activity;

public interface TableListActivityInjector {
    void injectTableListActivity(TableListActivity activity);
}
