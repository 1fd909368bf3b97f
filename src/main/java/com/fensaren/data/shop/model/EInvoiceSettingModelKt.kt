/*
 * Derives two yes/no checks from an invoice setting. The first is true when the platform is
 * green_invoice and invoicing is enabled. The second is true when a supplier name has been filled
 * in. Each check passes its nullable chain to BoolUtils.isTrue.
 */
@file:JvmName("EInvoiceSettingModelKt")

package com.fensaren.data.shop.model

import util.BoolUtils

/**
 * 是否是以色列发票
 */
fun EInvoiceSettingModel.isIsraelInvoice() =
    platform == PlatformGreenInvoice && BoolUtils.isTrue(invoicing_configuration?.enable)

/**
 * 用户完成了发票信息配置
 */
fun EInvoiceSettingModel.isSetupInvoicingInfoConfiguration() = BoolUtils.isTrue(invoicing_info_configuration?.supplier_info?.name?.isNotEmpty())

/**
 * Compared with platform by exact, case-sensitive string equality.
 */
const val PlatformGreenInvoice = "green_invoice"
