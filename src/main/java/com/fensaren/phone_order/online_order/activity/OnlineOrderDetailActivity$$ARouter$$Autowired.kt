package com.fensaren.phone_order.online_order.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Looked up by ARouter through its class name; fills the @Autowired fields from the launching intent,
// an absent extra keeps the field's value.
class `OnlineOrderDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as OnlineOrderDetailActivity
        substitute.orderId = substitute.intent.getStringExtra("order_id") ?: substitute.orderId
        substitute.orderStatus = substitute.intent.getStringExtra("order_status") ?: substitute.orderStatus
    }
}
