package com.fensaren.data.report.model

/** sub_type: "every_day" or "every_month". */
data class EmailSendSettingModel(val emails: List<String>? = null, val is_turn_on: Boolean? = null, val sub_type: String? = null)
