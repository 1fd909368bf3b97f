/*
 * Copies route extras into ReportSendEmailActivity's fields: three id lists, the shop and supplier
 * ids, and the start and end times as Longs.
 */
package com.fensaren.phone_report.email.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Looked up by ARouter through its class name; fills the @Autowired fields from the launching intent,
// an absent extra keeps the field's value.
class `ReportSendEmailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    @Suppress("UNCHECKED_CAST")
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The target must be a ReportSendEmailActivity, or this cast throws.
        val substitute = target as ReportSendEmailActivity
        // The three id lists have no fallback, so an absent extra sets them to null. The cast
        // throws if the extra holds another type.
        substitute.shopIds = substitute.intent.getSerializableExtra("shop_ids") as ArrayList<String>?
        substitute.roleIds = substitute.intent.getSerializableExtra("role_ids") as ArrayList<String>?
        substitute.staffIds = substitute.intent.getSerializableExtra("staff_ids") as ArrayList<String>?
        substitute.shopId = substitute.intent.getStringExtra("shop_id") ?: substitute.shopId
        substitute.supplierId = substitute.intent.getStringExtra("supplier_id") ?: substitute.supplierId
        // getLongExtra falls back to the current field value, so absent times keep what the
        // activity had.
        substitute.startTime = substitute.intent.getLongExtra("start_time", substitute.startTime)
        substitute.endTime = substitute.intent.getLongExtra("end_time", substitute.endTime)
    }
}
