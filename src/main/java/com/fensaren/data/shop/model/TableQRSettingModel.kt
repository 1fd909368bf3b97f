/*
 * Holds a single table QR code flag, which is off when not given.
 */
package com.fensaren.data.shop.model

data class TableQRSettingModel(
    val table_qr_code: Boolean = false
)
