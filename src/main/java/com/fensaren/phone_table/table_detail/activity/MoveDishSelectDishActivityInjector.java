package com.fensaren.phone_table.table_detail.activity;

/**
 * Cast target for the generated component; Hilt_MoveDishSelectDishActivity.inject calls this with the
 * activity.
 */
public interface MoveDishSelectDishActivityInjector {
    void injectMoveDishSelectDishActivity(MoveDishSelectDishActivity moveDishSelectDishActivity);
}
