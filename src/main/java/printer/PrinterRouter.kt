package printer

import android.app.Activity
import com.fensaren.data.order.model.detail.DishItem
import router.RouteNavigator

/**
 * Where a screen that found no printer sends the user to connect one: the printer type list, from
 * which a printer is added.
 */
object PrinterRouter {
    fun toConnectPrinter() = RouteNavigator.navigate("/phone_printer/printer_type_list")

    /** Lets the user pick which dishes go on the kitchen slip; the spu ids come back under "select_sup_ids". */
    fun toSelectKitchenDishes(activity: Activity, dishes: ArrayList<DishItem>) =
        RouteNavigator.build("/phone_common/printer/kitchen_select_dish_print")
            .withSerializable("dishItems", dishes)
            .navigation(activity, 262)
}
