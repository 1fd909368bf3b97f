package com.fensaren.phone_table.transfer.activity;

/**
 * Cast target for the generated component; Hilt_OrderTransferActivity.inject calls this with the
 * activity.
 */
public interface OrderTransferActivityInjector {
    void injectOrderTransferActivity(OrderTransferActivity orderTransferActivity);
}
