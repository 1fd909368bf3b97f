package com.fensaren.data.report.model

/**
 * Money in minor units. gross_sales = product + extra needing (+ dish taxes when prices exclude tax);
 * net_sales = gross_sales - discounts; total_sales = net_sales + fees + temporary charges - round down.
 */
data class SalesSummaryModel(
    val gross_sales: Long? = null,
    val net_sales: Long? = null,
    val total_sales: Long? = null,
    val product_sales_total: Long? = null,
    val extra_needing_sales_total: Long? = null,
    val dishes_taxes: List<NameAmountModel>? = null,
    val discount_total: Long? = null,
    val coupon_total: Long? = null,
    val special_discount_list: List<NameAmountModel>? = null,
    val service_fee: Long? = null,
    val service_fee_total: Long? = null,
    val package_fee: Long? = null,
    val package_fee_total: Long? = null,
    val additional_costs_total_list: List<NameAmountModel>? = null,
    val temporary_charge_total: Long? = null,
    val round_down_total: Long? = null
)
