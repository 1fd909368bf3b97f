/*
 * Fills seatList, prepareSeat and selectType of a MoveDishSelectSeatActivity from the intent
 * extras "seat_list", "prepare_seat" and "select_type" when inject is called.
 */
package com.fensaren.phone_table.table_detail.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.fensaren.phone_common.table.model.ChooseSeatItemModel

class `MoveDishSelectSeatActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as MoveDishSelectSeatActivity
        substitute.seatList = substitute.intent.getSerializableExtra("seat_list") as ArrayList<ChooseSeatItemModel>?
        substitute.prepareSeat = substitute.intent.getSerializableExtra("prepare_seat") as ChooseSeatItemModel?
        substitute.selectType = substitute.intent.extras?.getString("select_type", substitute.selectType) ?: substitute.selectType
    }
}
