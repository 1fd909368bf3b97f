/*
 * Drives SpecialDiscountViewModel without any network. load takes the discount settings and the
 * checkout lines, and a line of quantity 2 comes back with 2 sub_items, one per unit. Selecting a
 * unit with toggleSelectedDish and then calling applyDiscount splits the line into a discounted
 * row and an undiscounted one. totalAmount sums the discounts, and clearDishDiscount reverses the
 * split. The selection has to be made before applyDiscount is called, because the discount goes to
 * the selected units.
 */
package com.fensaren.phone_checkout.special_discount

import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.checkout.model.DishFare
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.data.shop.model.SpecialDiscountSettingModel
import com.fensaren.phone_checkout.special_discount.view_model.SpecialDiscountViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A 10% special discount given through SpecialDiscountViewModel to one of two burgers (12.00, tax
 * 0.96, fee v1): that unit gets its own row with 1.20 off, the other stays undiscounted, and the
 * discount total is 1.20; clearing it merges them back.
 */
@RunWith(RobolectricTestRunner::class)
class SpecialDiscountTest {
    @Test
    fun discountOnOneUnitOfTwo() {
        val dish = DishItem(id = "d1", spu_name = "Burger", quantity = 2, fare = DishFare(item_sale_price = 1200, item_price_tax = 96))
        val vm = SpecialDiscountViewModel()
        // The third field is the rate as a string, so "10" here means 10 % of each selected unit.
        val tenPercent = SpecialDiscountSettingModel("10% off", "special_discount_rate", "10")
        vm.load(false, false, listOf(tenPercent), listOf(CheckoutSplitDishesModel("so-1", "d1", 2, "Burger", 1200, dishesItem = dish)))
        assertEquals(2, vm.dishList.single().sub_items!!.size)

        vm.toggleSelectedDish(vm.dishList.single().sub_items!![0])
        vm.applyDiscount(tenPercent)
        assertEquals(2, vm.dishList.size)
        val discounted = vm.dishList.single { it.special_discount != null }
        // 10 % of the sale price 1200 is 120; with the tax of 96 in the base it would be 129.6, so
        // the tax stays out of the discount.
        assertEquals(120L, discounted.special_discount!!.amount)
        assertNull(vm.dishList.single { it !== discounted }.special_discount)
        assertEquals(120L, vm.totalAmount.value)

        vm.clearDishDiscount(discounted)
        assertEquals(0L, vm.totalAmount.value)
        // Once the discount is cleared, the two rows merge back into one row of quantity 2.
        assertEquals(2, vm.dishList.single().quantity)
    }

    @Test
    fun clearingTheDiscountOnOneUnitOfThreeKeepsAllThree() {
        val dish = DishItem(id = "d1", spu_name = "Burger", quantity = 3, fare = DishFare(item_sale_price = 1200, item_price_tax = 96))
        val vm = SpecialDiscountViewModel()
        val tenPercent = SpecialDiscountSettingModel("10% off", "special_discount_rate", "10")
        vm.load(false, false, listOf(tenPercent), listOf(CheckoutSplitDishesModel("so-1", "d1", 3, "Burger", 1200, dishesItem = dish)))
        vm.toggleSelectedDish(vm.dishList.single().sub_items!![0])
        vm.applyDiscount(tenPercent)

        // With three units, the discounted row holds one unit and the other row holds two.
        vm.clearDishDiscount(vm.dishList.single { it.special_discount != null })
        // Only the total quantity is checked, so clearing must give back all 3 units however many
        // rows remain.
        assertEquals(3, vm.dishList.sumOf { it.quantity })
    }
}
