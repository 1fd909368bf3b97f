package com.fensaren.phone_table.table_detail.view_model

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.ViewModel
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.phone_common.table.model.ChooseSeatItemModel
import router.RouteNavigator

/**
 * First step of moving dishes: the dishes of one seat and how many of each move. The count of a
 * dish stays between 1 and its quantity while it is selected.
 */
class MoveDishSelectDishViewModel : ViewModel() {
    val selectedSeat = mutableStateOf<ChooseSeatItemModel?>(null)
    private var seatList: ArrayList<ChooseSeatItemModel> = arrayListOf()
    private val selected = mutableStateMapOf<DishItem, Int>()

    fun setData(seatList: ArrayList<ChooseSeatItemModel>?, seat: ChooseSeatItemModel?) {
        this.seatList = seatList ?: arrayListOf()
        selectedSeat.value = seat ?: this.seatList.firstOrNull { !it.dishes.isNullOrEmpty() }
        selected.clear()
    }

    fun selectedDishes(): SnapshotStateMap<DishItem, Int> = selected

    fun selectedCount(dish: DishItem): Int = selected[dish] ?: 0

    /** One more of the dish, up to its quantity. */
    fun selectDish(dish: DishItem) {
        selected[dish] = minOf(selectedCount(dish) + 1, dish.quantity ?: 1)
    }

    /** One fewer; at zero the dish is no longer selected. */
    fun removeDish(dish: DishItem) {
        val count = selectedCount(dish) - 1
        if (count > 0) selected[dish] = count else selected.remove(dish)
    }

    /** Selects the whole quantity, or clears the dish when it was selected. */
    fun toggleDish(dish: DishItem) {
        if (selected.containsKey(dish)) selected.remove(dish) else selected[dish] = dish.quantity ?: 1
    }

    /** The seat with only the selected dishes, each carrying the count that moves. */
    fun preparedSeat(): ChooseSeatItemModel? {
        val seat = selectedSeat.value ?: return null
        val dishes = ArrayList(selected.map { (dish, count) -> dish.copy(quantity = count) })
        return seat.copy(dishes = dishes, dishQuantity = dishes.sumOf { it.quantity ?: 0 })
    }

    fun confirm() {
        val seat = preparedSeat() ?: return
        RouteNavigator.build("/phone_table/move_dish_select_seat")
            .withSerializable("seat_list", seatList)
            .withSerializable("prepare_seat", seat)
            .withString("select_type", "seat")
            .navigation()
    }
}
