/*
 * Copies the "seat_list" and "seat" intent extras into the matching fields of a
 * MoveDishSelectDishActivity when inject is called, so those fields hold the navigation arguments
 * before the activity reads them.
 */
package com.fensaren.phone_table.table_detail.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.fensaren.phone_common.table.model.ChooseSeatItemModel

class `MoveDishSelectDishActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Throws ClassCastException if target is null or of any other type.
        val substitute = target as MoveDishSelectDishActivity
        substitute.seatList = substitute.intent.getSerializableExtra("seat_list") as ArrayList<ChooseSeatItemModel>?
        substitute.seat = substitute.intent.getSerializableExtra("seat") as ChooseSeatItemModel?
    }
}
