/*
 * Holds email addresses together with an on switch and a send type.
 */
package com.fensaren.data.shop.model

/**
 * All three fields may be null.
 */
data class EmailSendSetting(val emails: List<String>?, val is_turn_on: Boolean?, val send_type: String?)
