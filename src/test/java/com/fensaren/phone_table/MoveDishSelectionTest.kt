/*
 * Exercises MoveDishSelectDishViewModel on its own, with one seat holding 3 rice and 1 tea.
 * selectDish raises a dish's count up to its ordered quantity, and removeDish lowers it, dropping
 * the entry at zero. toggleDish flips between 0 and 1. preparedSeat returns null before setData,
 * and afterwards a seat holding only the selected dishes at their selected counts.
 */
package com.fensaren.phone_table

import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.phone_common.table.model.ChooseSeatItemModel
import com.fensaren.phone_table.table_detail.view_model.MoveDishSelectDishViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class MoveDishSelectionTest {
    private val rice = DishItem(id = "i1", name = "Rice", quantity = 3, sub_order_id = "s1")
    private val tea = DishItem(id = "i2", name = "Tea", quantity = 1, sub_order_id = "s1")
    private val seat = ChooseSeatItemModel(seatNumber = 2, dishes = arrayListOf(rice, tea), orderId = "o1", dishQuantity = 4)

    @Test
    fun countStaysBetweenOneAndTheDishQuantity() {
        val vm = MoveDishSelectDishViewModel()
        vm.setData(arrayListOf(seat), seat)
        // Five selections of a dish ordered 3 times stop at 3.
        repeat(5) { vm.selectDish(rice) }
        assertEquals(3, vm.selectedCount(rice))
        vm.removeDish(rice)
        assertEquals(2, vm.selectedCount(rice))
        vm.removeDish(rice); vm.removeDish(rice)
        assertFalse(vm.selectedDishes().containsKey(rice))
        vm.toggleDish(tea)
        assertEquals(1, vm.selectedCount(tea))
        vm.toggleDish(tea)
        assertEquals(0, vm.selectedCount(tea))
    }

    @Test
    fun preparedSeatCarriesOnlyTheDishesThatMove() {
        val vm = MoveDishSelectDishViewModel()
        assertNull(vm.preparedSeat())
        vm.setData(arrayListOf(seat), seat)
        vm.selectDish(rice); vm.selectDish(rice)
        val moving = vm.preparedSeat()!!
        assertEquals(2, moving.seatNumber)
        assertEquals("o1", moving.orderId)
        assertEquals(listOf("i1"), moving.dishes!!.map { it.id })
        assertEquals(2, moving.dishes!![0].quantity)
        assertEquals(2, moving.dishQuantity)
        // The source dish still has quantity 3, so building the moving seat did not change the
        // seat's own items.
        assertEquals(3, rice.quantity)
    }
}
