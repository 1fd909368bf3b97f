/*
 * Injection entry point that Hilt_CrmVipCouponSendListActivity casts its component to, then calls
 * once.
 */
package com.fensaren.phone_order.crm_coupon.activity;

public interface CrmVipCouponSendListInjector {
    void inject(CrmVipCouponSendListActivity crmVipCouponSendListActivity);
}
