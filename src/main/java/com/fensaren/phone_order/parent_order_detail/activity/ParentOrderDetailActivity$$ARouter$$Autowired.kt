package com.fensaren.phone_order.parent_order_detail.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Looked up by ARouter through its class name; fills the @Autowired fields from the launching intent,
// an absent extra keeps the field's value.
class `ParentOrderDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as ParentOrderDetailActivity
        substitute.orderId = substitute.intent.getStringExtra("order_id") ?: substitute.orderId
        substitute.backMain = substitute.intent.getBooleanExtra("back_main", substitute.backMain)
        substitute.orderPaid = substitute.intent.getBooleanExtra("order_paid", substitute.orderPaid)
    }
}
