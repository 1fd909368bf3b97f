package com.fensaren.phone_order.sub_order_detail.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Looked up by ARouter through its class name; fills the @Autowired fields from the launching intent,
// an absent extra keeps the field's value.
class `SubOrderDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as SubOrderDetailActivity
        substitute.subOrderId = substitute.intent.getStringExtra("sub_order_id") ?: substitute.subOrderId
        substitute.parentOrderStatus = substitute.intent.getStringExtra("parent_order_status") ?: substitute.parentOrderStatus
    }
}
