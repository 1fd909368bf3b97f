/*
 * Seat-picking screen of the move-dish flow: it renders MoveDishSelectSeatPage and passes the
 * injected seat list, prepared seat and select type to its view model. It finishes on the same
 * success event that closes the dish screen, so a single bus event closes both screens while both
 * are alive and collecting.
 */
package com.fensaren.phone_table.table_detail.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_common.table.model.ChooseSeatItemModel
import com.fensaren.phone_table.table_detail.ui.page.MoveDishSelectSeatPage
import com.fensaren.phone_table.table_detail.view_model.MoveDishSelectSeatViewModel
import dagger.hilt.android.AndroidEntryPoint
import events.AppEventBus

@Route(path = "/phone_table/move_dish_select_seat",)
@AndroidEntryPoint
class MoveDishSelectSeatActivity(
    @Autowired(name = "seat_list")
    @JvmField
    var seatList: ArrayList<ChooseSeatItemModel>? = null,

    @Autowired(name = "prepare_seat")
    @JvmField
    var prepareSeat: ChooseSeatItemModel? = null,

    @Autowired(name = "select_type")
    @JvmField
    var selectType: String? = null,
) : Hilt_MoveDishSelectSeatActivity() {
    val viewModel: MoveDishSelectSeatViewModel by viewModels()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            MoveDishSelectSeatPage()
        }
        // orEmpty turns a missing select type into an empty string, so the view model never
        // receives null for it.
        viewModel.setData(seatList,prepareSeat,selectType.orEmpty())
        lifecycleScope.launchWhenCreated {
            AppEventBus.events.collect(MoveDishSelectSeatEventCollector(this@MoveDishSelectSeatActivity))
        }
    }

}
