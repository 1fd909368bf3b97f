/*
 * Lookups that pick one e-mail send setting by its sub_type.
 */
package emailsettings

import com.fensaren.data.report.model.EmailSendSettingModel
import com.fensaren.data.report.model.MultiEmailSendSettingModel

/**
 * Null when data is null or nothing matches; the first match wins.
 */
fun MultiEmailSendSettingModel.getDailySetting(): EmailSendSettingModel? = data?.firstOrNull { it.sub_type == "every_day" }

fun MultiEmailSendSettingModel.getMonthlySetting(): EmailSendSettingModel? = data?.firstOrNull { it.sub_type == "every_month" }
