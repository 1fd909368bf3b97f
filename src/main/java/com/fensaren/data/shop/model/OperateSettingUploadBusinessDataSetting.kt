package com.fensaren.data.shop.model

/**
 * Every field is nullable, so callers must handle any setting left unset.
 */
data class OperateSettingUploadBusinessDataSetting(
    val business_data_type: String?, // 上傳資料類型
    val host: String?, // IP位址
    val is_upload_business_data: Boolean?, // 是否上傳營業資料
    val merchant_id: String?, // 店家代碼
    val password: String?, // 密碼
    val port: Int?, // 連接埠
    val protocol: String?, // 傳輸協定
    val username: String? // 登入名稱
)
