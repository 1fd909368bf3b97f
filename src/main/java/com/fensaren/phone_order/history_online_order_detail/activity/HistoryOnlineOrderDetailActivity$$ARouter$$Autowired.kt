/*
 * Copies launch-intent extras into the activity's autowired fields, resolving the router's
 * serialization service first. Each field passes its current value as the default, so a missing
 * extra leaves the field unchanged.
 */
package com.fensaren.phone_order.history_online_order_detail.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Copies the router's intent extras into the activity's autowired fields.
class `HistoryOnlineOrderDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as HistoryOnlineOrderDetailActivity
        // Falls back to the existing orderId both when extras is null and when getString returns
        // null.
        substitute.orderId =
            substitute.intent.extras?.getString("order_id", substitute.orderId)
                ?: substitute.orderId
        substitute.backMain =
            substitute.intent.getBooleanExtra("back_main", substitute.backMain)
    }
}
