package com.fensaren.data.crm.exception

/**
 * Carries no message or fields, so the type alone identifies the CRM error.
 */
class CrmRedeemCouponShopException : RuntimeException() {
}
