/*
 * Loads an order's detail, turns it into selectable split dishes and additional costs, and keeps
 * them in snapshot-state maps that the split page reads. Toggles and quantity changes change the
 * state held inside each SplitDish or SplitAdditionalCost. selectedTotal and hasSelection derive
 * the bottom bar from those maps. buildResult converts the current selection and the stored order
 * detail into the result that is handed on.
 */
package com.fensaren.phone_checkout.split_order.view_model

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.checkout.split.toAdditionalCostMap
import app.checkout.split.toCheckoutAdditionalCosts
import app.checkout.split.toCheckoutDishes
import app.checkout.split.toSplitDishMap
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.paymentInfo
import com.fensaren.data.order.model.ext.isFeeV2
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_checkout.split_order.model.SplitAdditionalCost
import com.fensaren.phone_checkout.split_order.model.SplitDish
import com.fensaren.phone_checkout.split_order.model.SplitOrderResultModel
import com.fensaren.phone_common.model.LoadState
import kotlinx.coroutines.launch

/**
 * The dishes and additional costs of an order still to be paid, of which the split takes the
 * selected ones (dishes in the chosen quantity).
 */
class SplitOrderViewModel(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository
) : ViewModel() {
    /**
     * Starts as NoLoading and moves to Loading only once loadOrder runs.
     */
    val loadState = mutableStateOf(LoadState.NoLoading)
    val dishMap = mutableStateMapOf<String, SplitDish>()
    val costMap = mutableStateMapOf<String, SplitAdditionalCost>()
    /**
     * Kept after a successful load because buildResult reads the fee flag and the unpaid package
     * fee from it.
     */
    private var orderDetail: PhoneParentOrderDetailModel? = null

    fun loadOrder(orderId: String) {
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            // Without a stored user or shop id, the request goes out with an empty shop id.
            val shopId = userRepository.getUserInfoFromLocal()?.user?.shopId ?: ""
            orderRepository.getParentOrderDetail(orderId, shopId).onSuccess {
                orderDetail = it
                // Both maps are cleared before they are refilled, so a reload keeps no entries
                // from an earlier order.
                dishMap.clear(); dishMap.putAll(it.toSplitDishMap())
                costMap.clear(); costMap.putAll(it.toAdditionalCostMap())
                // Empty depends on the dishes alone, so an order that has only additional costs is
                // reported as Empty.
                loadState.value = if (dishMap.isEmpty()) LoadState.Empty else LoadState.Completed
            }.onFailure { loadState.value = LoadState.Error }
        }
    }

    fun toggleDish(dish: SplitDish) {
        dish.isSelected.value = !dish.isSelected.value
    }

    fun toggleCost(cost: SplitAdditionalCost) {
        // A cost whose canSelect is false ignores taps and keeps its current flag.
        if (cost.canSelect) cost.isSelected.value = !cost.isSelected.value
    }

    /** The quantity stays within 1..totalQuantity and the subtotal follows it pro rata. */
    fun changeQuantity(dish: SplitDish, delta: Int) {
        // Example: with totalQuantity 3 and a full subtotal of 1000, a step down from 2 gives
        // quantity 1 and subtotal 1000 * 1 / 3 = 333, because integer division drops the
        // remainder. A totalQuantity of 0 is treated as 1 for both the range and the divisor.
        val quantity = (dish.quantity.value + delta).coerceIn(1, dish.totalQuantity.coerceAtLeast(1))
        // The dish's fare subtotal is preferred; without one, the unit price times the total
        // quantity stands for the full amount.
        val fullSubtotal = dish.dishesItem?.fare?.sub_total ?: (dish.dish_price * dish.totalQuantity)
        dish.quantity.value = quantity
        dish.subtotal.value = fullSubtotal * quantity / dish.totalQuantity.coerceAtLeast(1)
    }

    fun hasSelection() = dishMap.values.any { it.isSelected.value }

    /**
     * A cost counts only when it is both selectable and selected, so an unselectable cost stays
     * out of the total even if its flag is set.
     */
    fun selectedTotal(): Long = dishMap.values.filter { it.isSelected.value }.sumOf { it.subtotal.value } +
        costMap.values.filter { it.canSelect && it.isSelected.value }.sumOf { it.amount.value }

    fun buildResult() = SplitOrderResultModel(
        split_dishes = dishMap.toCheckoutDishes(orderDetail.isFeeV2()),
        split_additional_costs = costMap.toCheckoutAdditionalCosts(),
        packageFee = orderDetail?.payment?.paymentInfo?.unpaid_package_fee ?: 0L
    )
}
