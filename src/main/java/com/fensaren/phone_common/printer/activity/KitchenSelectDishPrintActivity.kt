package com.fensaren.phone_common.printer.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.data.order.model.detail.DishItem
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/phone_common/printer/kitchen_select_dish_print")
class KitchenSelectDishPrintActivity(
    @JvmField @Autowired(name = "dishItems") var dishItems: ArrayList<DishItem>? = null
) : Hilt_KitchenSelectDishPrintActivity() {

    private var selectedDishItems: ArrayList<DishItem> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or null extra becomes an empty list, so the page never receives null.
        selectedDishItems = dishItems ?: arrayListOf()
        setContent {
            KitchenSelectDishPrintPage(selectedDishItems)
        }
    }

}
