/*
 * Handles the order events emitted by the confirmation view model. On success, it passes the
 * created order to the view model or returns home if no data came back. When all dishes are
 * invalid, it reports every cart dish id as sold out to the caller and closes the activity. A
 * calculation failure shows a toast. A null value, a null event or an unrecognised event string
 * does nothing.
 */
package com.fensaren.phone_order.confirm_order.activity

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.phone_common.model.EventModel
import kotlinx.coroutines.flow.FlowCollector
import navigation.NavigationRouter

class OrderCreateCollector(private val activity: ConfirmOrderActivity) :
    FlowCollector<EventModel<OrderCreateResultModel>?> {

    override suspend fun emit(value: EventModel<OrderCreateResultModel>?) {
        value?.let { model ->

            model.event?.let {
                when (it) {
                    "order_create_success" -> {
                        if (model.data != null) {
                            // 下单生成数据成功
                            activity.viewModel.onOrderCreated(model.data!!)
                        } else {
                            // 没有数据
                            NavigationRouter.returnHome()
                        }
                    }
                    "all_dishes_invalid" -> {
                        // 所有的菜都无效了 不能生成任何订单
                        val intent = Intent().apply {
                            // Every cart dish id is reported, because this event means none of
                            // them can be ordered.
                            val soldOutDishesIds =
                                activity.viewModel.carDishes()
                                    .map { item -> item.id }
                            putExtra(
                                "sold_out_dishes",
                                soldOutDishesIds.toTypedArray()
                            )
                        }
                        // The ids reach the screen that started this activity for a result, under
                        // the "sold_out_dishes" extra.
                        activity.setResult(Activity.RESULT_OK, intent)

                        activity.finish()

                    }

                    "order_calculate_failed" -> {
                        Toast.makeText(activity, "", Toast.LENGTH_SHORT).show()
                    }
                }
            }

        }
    }

}
