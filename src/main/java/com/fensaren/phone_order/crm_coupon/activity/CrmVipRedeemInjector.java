/*
 * Injection entry point that Hilt_CrmVipRedeemActivity casts its component to before injecting the
 * activity.
 */
package com.fensaren.phone_order.crm_coupon.activity;

public interface CrmVipRedeemInjector {
    void inject(CrmVipRedeemActivity crmVipRedeemActivity);
}
