package com.fensaren.phone_common.printer.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.fensaren.data.order.model.detail.DishItem
import com.alibaba.android.arouter.launcher.ARouter

// Looked up by the router through its class name; fills the @Autowired fields from the launching intent.
class `KitchenSelectDishPrintActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    @Suppress("UNCHECKED_CAST")
    override fun inject(obj: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)

        val substitute = obj as KitchenSelectDishPrintActivity

        // A missing extra yields null, which the nullable cast keeps. Only the ArrayList type is
        // checked at runtime; the element type is not.
        substitute.dishItems = substitute.intent.getSerializableExtra("dishItems") as ArrayList<DishItem>?
    }

}
