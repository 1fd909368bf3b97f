package com.fensaren.phone_table.table_detail.activity;

/**
 * Cast target for the generated component; Hilt_MoveDishSelectSeatActivity.inject calls this with the
 * activity.
 */
public interface MoveDishSelectSeatActivityInjector {
    void injectMoveDishSelectSeatActivity(MoveDishSelectSeatActivity moveDishSelectSeatActivity);
}
