/*
 * Copies route extras from a PlaceOrderActivity's launch intent into its fields. Each string field
 * is read from the extras bundle with its current value as the fallback, so a missing key keeps
 * the constructor default. The int field uses the same fallback through getIntExtra. The two
 * serializable extras are assigned directly and become null when absent.
 */
package com.fensaren.phone_order.place_order.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.fensaren.data.shop.model.DeliveryPlatformModel
import com.fensaren.phone_common.table.model.ChooseSeatItemModel

class `PlaceOrderActivity$$ARouter$$Autowired`: ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws ClassCastException if inject is handed any other kind of object.
        val substitute = target as PlaceOrderActivity
        // When the intent has no extras bundle at all, the field is left as it is; the same
        // pattern repeats for the other string fields.
        substitute.table_id =
            (if (substitute.intent.extras == null) substitute.table_id else substitute.intent.extras!!.getString(
                "table_id",
                substitute.table_id
            ))!!
        substitute.table_name =
            (if (substitute.intent.extras == null) substitute.table_name else substitute.intent.extras!!.getString(
                "table_name",
                substitute.table_name
            ))!!
        // A missing key keeps the current value, which is -1 by default and which the activity
        // later treats as no diner count.
        substitute.people_dining_number = substitute.intent.getIntExtra(
            "people_dining_number",
            substitute.people_dining_number
        )
        substitute.platform = substitute.intent.getSerializableExtra("platform") as DeliveryPlatformModel?
        substitute.order_type =
            (if (substitute.intent.extras == null) substitute.order_type else substitute.intent.extras!!.getString(
                "order_type",
                substitute.order_type
            ))!!
        substitute.order_id =
            (if (substitute.intent.extras == null) substitute.order_id else substitute.intent.extras!!.getString(
                "order_id",
                substitute.order_id
            ))!!
        // The cast is unchecked, so the element type of the list is not verified here.
        substitute.seat_list = substitute.intent.getSerializableExtra("seat_list") as ArrayList<ChooseSeatItemModel>?
    }
}
