/*
 * Dish-picking screen of the move-dish flow: it renders MoveDishSelectDishPage, hands the seat
 * list and seat from the intent extras of the same names to its view model, and finishes itself
 * once a move-dish success event appears on the app event bus.
 */
package com.fensaren.phone_table.table_detail.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_common.table.model.ChooseSeatItemModel
import com.fensaren.phone_table.table_detail.ui.page.MoveDishSelectDishPage
import com.fensaren.phone_table.table_detail.view_model.MoveDishSelectDishViewModel
import dagger.hilt.android.AndroidEntryPoint
import events.AppEventBus

@Route(path = "/phone_table/move_dish_select_dish",)
@AndroidEntryPoint
class MoveDishSelectDishActivity(
    @Autowired(name = "seat_list")
    @JvmField
    var seatList: ArrayList<ChooseSeatItemModel>? = null,

    @Autowired(name = "seat")
    @JvmField
    var seat: ChooseSeatItemModel? = null,
) : Hilt_MoveDishSelectDishActivity() {
    val viewModel: MoveDishSelectDishViewModel by viewModels()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            MoveDishSelectDishPage()
        }
        // Runs after setContent. If either extra was missing or never injected, setData receives
        // null for it.
        viewModel.setData(seatList,seat)
        // The collection lives in lifecycleScope, so it runs while the activity is at least
        // created and stops when the activity is destroyed.
        lifecycleScope.launchWhenCreated {
            AppEventBus.events.collect(MoveDishSelectDishEventCollector(this@MoveDishSelectDishActivity))
        }
    }

}
