package com.fensaren.phone_report.report_print.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Looked up by ARouter through its class name; fills the @Autowired fields from the launching intent,
// an absent extra keeps the field's value.
class `NewReportPrintActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as NewReportPrintActivity
        substitute.shopId = substitute.intent.getStringExtra("shop_id") ?: substitute.shopId
        substitute.shopName = substitute.intent.getStringExtra("shop_name") ?: substitute.shopName
        substitute.startTime = substitute.intent.getLongExtra("start_time", substitute.startTime)
        substitute.endTime = substitute.intent.getLongExtra("end_time", substitute.endTime)
    }
}
