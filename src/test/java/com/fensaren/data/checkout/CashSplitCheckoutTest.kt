/*
 * Runs a split-by-dish cash checkout against the local backend. The order is created first and its
 * line id is read back. Two single-burger splits are built on that line, and one
 * SplitBillFeeCalculator is reused to price each split. Each split is then paid through
 * orderSplitCheckout, and the backend's totals, history and bills are checked. Login and an open
 * shift precede the order.
 */
package com.fensaren.data.checkout

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api.ApiService
import api2.BarTabApi
import app.api.checkout.CheckoutApi
import app.api.checkout.PaymentDeviceApi
import app.data.api.OrderApi
import app.shiftsettlement.api.ShiftSettlementApi
import com.blankj.utilcode.util.Utils
import checkout.split.toSplitDishes
import checkout.split2.SplitBillFeeCalculator
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.checkout.model.CheckoutSplitFareModel
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.checkout.model.DishFare
import com.fensaren.data.checkout.model.TaxesModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.order.repository.getBillListByOrderIdErrorHandler
import com.fensaren.project_common.net.HttpClients
import harness.BackendStandIn
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * An order placed through OrderRepository (2 x 12.00 + 8% tax = 25.92) is split by dish, each split priced
 * by SplitBillFeeCalculator, and paid in cash through CheckoutRepository.orderSplitCheckout: the first
 * split leaves it open, the second, paid with more cash than owed, closes it with 2.04 change; the checkout
 * history and the bills list both payments.
 */
@RunWith(RobolectricTestRunner::class)
class CashSplitCheckoutTest {
    @Test
    fun cashSplitByDishClosesTheOrder() = runBlocking {
        BackendStandIn.start()
        val app: Application = ApplicationProvider.getApplicationContext()
        Utils.init(app)
        val userInfo = SignedIn.login(app)
        // A shift is opened with zero starting cash before any order or payment.
        HttpClients.retrofit.create(ShiftSettlementApi::class.java).startShift(mapOf("shop_id" to "shop-1", "start_cash" to 0L))
        val orders = OrderRepository(HttpClients.retrofit.create(OrderApi::class.java), HttpClients.retrofit.create(BarTabApi::class.java), HttpClients.retrofit.create(ApiService::class.java))
        val checkout = CheckoutRepository(app, HttpClients.retrofit.create(CheckoutApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java))
        val dish = OrderCreateDishModel(emptyList(), emptyList(), "dish-1", "sku-1", 2, "item-1")
        // Creates one order line with quantity 2 of dish-1.
        val orderId = orders.orderCreate("shop-1", listOf(dish), "take_away").getOrThrow().order_id!!

        // the split-bill screen's dishes: one burger (8% tax) of the order's line per split; the fee calculator prices the first alone
        val tax = listOf(TaxesModel(null, null, null, "Tax", null, "8", null, null))
        // The order detail converts to exactly one split line, and that line's id links both split
        // dishes to it.
        val line = orders.getParentOrderDetail(orderId, "shop-1").getOrThrow().toSplitDishes().single().id
        val burgers = (1..2).map { CheckoutSplitDishesModel("so-1", line, 1, "Burger", 1200, isFeeV2 = true,
            dishesItem = DishItem(id = line, spu_name = "Burger", quantity = 1, fare = DishFare(item_sale_price = 1200, taxes = tax))) }
        // The calculator prices only the dishes given to `setDishes`, here the first burger.
        val calc = SplitBillFeeCalculator().apply { setDishes(burgers.take(1)) }
        val firstPayable = calc.buildPayableResult().payable
        // 1200 plus 8% tax (96) is 1296.
        assertEquals(1296L, firstPayable)

        fun cash(amount: Long) = listOf(CheckoutSplitPaymentInfoModel(amount, "cash", "Cash", "cash"))
        // The first split is paid in exact cash, so no change is due.
        val first = checkout.orderSplitCheckout(dishesItemList = burgers.take(1), fare = CheckoutSplitFareModel(totalAmount = firstPayable),
            paymentInfoList = cash(firstPayable), orderId = orderId, shopId = "shop-1", changeMethod = "cash", checkoutMethod = "split_by_dishes").getOrThrow()
        assertFalse(first.is_order_closed)
        // backend_receive_amount is what the order has received so far.
        assertEquals(1296L, first.backend_receive_amount)

        // The same calculator is reset to the second burger, which again prices at 1296.
        calc.setDishes(burgers.drop(1))
        val secondPayable = calc.buildPayableResult().payable
        val second = checkout.orderSplitCheckout(dishesItemList = burgers.drop(1), fare = CheckoutSplitFareModel(totalAmount = secondPayable),
            paymentInfoList = cash(1500), orderId = orderId, shopId = "shop-1", changeMethod = "cash", checkoutMethod = "split_by_dishes").getOrThrow()
        assertTrue(second.is_order_closed)
        // The received amount is cumulative: 1296 from each split makes 2592, not counting the
        // extra cash tendered.
        assertEquals(2592L, second.backend_receive_amount)
        val history = checkout.getCheckoutHistory(orderId, "shop-1").getOrThrow()!!
        // The history lists the two checkout records in payment order.
        assertEquals(listOf(first.checkout_record_id, second.checkout_record_id), history.map { it.checkout_record_id })
        val bills = orders.getBillListByOrderIdErrorHandler("", orderId, "shop-1").data!!.items!!
        // The first bill has no change, and the second carries the 204.
        assertEquals(listOf(0L, 204L), bills.map { it.change_amount })
    }
}
