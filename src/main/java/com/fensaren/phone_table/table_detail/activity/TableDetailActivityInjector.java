package com.fensaren.phone_table.table_detail.activity;

/**
 * Cast target for the generated component; Hilt_TableDetailActivity.inject calls this with the
 * activity.
 */
public interface TableDetailActivityInjector {
    void injectTableDetailActivity(TableDetailActivity tableDetailActivity);
}
