package com.fensaren.phone_common.settlement.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Looked up by ARouter through its class name; fills the @Autowired fields from the launching intent,
// an absent extra keeps the field's value.
class `SettlementHistoryActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as SettlementHistoryActivity
        substitute.deviceSn = substitute.intent.getStringExtra("device_sn") ?: substitute.deviceSn
    }
}
