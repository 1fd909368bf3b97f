/*
 * Shows the order confirmation screen and starts the order from the data the launching screen
 * passed in. onCreate first sets the Compose content and then reads the cart dishes, table, diner
 * count, seat flag, order type, delivery platform and order id from the intent extras. When dishes
 * are present, these values go to ConfirmOrderViewModel.setupOrder. The activity then collects the
 * view model's order events with OrderCreateCollector, which reads the public viewModel back
 * through this activity.
 */
package com.fensaren.phone_order.confirm_order.activity

import android.os.Build
import androidx.activity.compose.setContent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.fensaren.data.shop.model.DeliveryPlatformModel
import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity
import com.fensaren.phone_common.order.model.ShoppingCarDishes
import com.fensaren.phone_order.confirm_order.view_model.ConfirmOrderViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint
class ConfirmOrderActivity : Hilt_ConfirmOrderActivity() {

    /**
     * Public so that OrderCreateCollector can call carDishes and onOrderCreated on the same
     * instance.
     */
    val viewModel by viewModels<ConfirmOrderViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content is set before the extras are parsed, so the page is composed even when no
        // dishes arrive.
        setContent(content = ConfirmOrderComposables.getInsetsLambda())
        parseIntentExtras()
    }

    fun parseIntentExtras() {
        // API 33 and above use the typed getSerializable overload; older versions use the untyped
        // call with a safe cast, which yields null on a type mismatch.
        val dishes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.extras?.getSerializable(
                "car_dishes",
                ArrayList::class.java
            )
        } else {
            intent.extras?.getSerializable("car_dishes") as? ArrayList<*>
        }?.map {
            // Each element is cast without a check, so a non-ShoppingCarDishes element throws
            // ClassCastException.
            it as ShoppingCarDishes
        }
        val tableId = intent.extras?.getString("table_id")
        val tableName = intent.extras?.getString("table_name")
        // When extras exist but the key is missing, Bundle returns 0 here and false for the seat
        // flag, not null.
        val peopleDiningNumber = intent.extras?.getInt("people_dining_number")
        val isOpenSeatOrder = intent.extras?.getBoolean("is_open_seat_order")
        val orderType = intent.extras?.getString("order_type")
        val platform =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.extras?.getSerializable(
                    "platform",
                    DeliveryPlatformModel::class.java
                )
            } else {
                intent.extras?.getSerializable("platform") as? DeliveryPlatformModel
            }
        val orderId = intent.extras?.getString("order_id")

        // The order is set up only when dishes were found; every other argument may still be null.
        dishes?.let {

            viewModel.setupOrder(
                carDishes = dishes,
                tableId = tableId,
                tableName = tableName,
                people = peopleDiningNumber,
                isOpenSeatOrder = isOpenSeatOrder,
                orderType = orderType,
                platform = platform,
                orderId = orderId
            )
        }

        // 创建订单后的事件监听
        lifecycleScope.launch {
            // The collection is bound to lifecycleScope and is cancelled on destroy; each onCreate
            // starts a new one.
            viewModel.orderEventFlow().collect(OrderCreateCollector(this@ConfirmOrderActivity))
        }
    }

}
