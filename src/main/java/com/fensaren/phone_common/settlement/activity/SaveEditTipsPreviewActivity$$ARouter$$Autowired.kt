package com.fensaren.phone_common.settlement.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.fensaren.phone_common.settlement.model.EditTipsModel

// Looked up by ARouter through its class name; fills the @Autowired fields from the launching intent,
// an absent extra keeps the field's value.
class `SaveEditTipsPreviewActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    @Suppress("UNCHECKED_CAST")
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as SaveEditTipsPreviewActivity
        substitute.editTipsList = substitute.intent.getSerializableExtra("edit_tips_list") as ArrayList<EditTipsModel>?
    }
}
