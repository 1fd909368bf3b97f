package com.fensaren.phone_report.setting.model

import androidx.compose.runtime.MutableState

/// 邮件设置项
class EmailSettingItemModel(
    val email: MutableState<String>,
    val isShowErrorTips: MutableState<Boolean>
)
