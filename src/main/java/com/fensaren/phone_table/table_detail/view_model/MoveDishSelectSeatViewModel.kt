package com.fensaren.phone_table.table_detail.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.order.model.BatchMoveDishModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.table.model.ChooseSeatItemModel
import com.fensaren.phone_table.R
import events.AppEventBus
import kotlinx.coroutines.launch

/**
 * Second step of moving dishes: the seat they go to. Every seat but the one they come from can be
 * picked; a seat number one past the last adds a new seat.
 */
class MoveDishSelectSeatViewModel(
    private val orderRepository: OrderRepository,
    private val userRepository: UserRepository,
) : ViewModel() {
    val seats = mutableStateListOf<ChooseSeatItemModel>()
    val prepareSeat = mutableStateOf<ChooseSeatItemModel?>(null)
    val targetSeat = mutableStateOf<Int?>(null)
    val submitting = mutableStateOf(false)
    var selectType = ""
        private set

    fun setData(seatList: ArrayList<ChooseSeatItemModel>?, prepareSeat: ChooseSeatItemModel?, selectType: String) {
        this.prepareSeat.value = prepareSeat
        this.selectType = selectType
        seats.clear()
        seats.addAll(targetSeats(seatList.orEmpty(), prepareSeat))
    }

    fun selectSeat(seatNumber: Int) {
        targetSeat.value = seatNumber
    }

    fun confirm() {
        val seat = prepareSeat.value ?: return
        val target = targetSeat.value ?: return
        if (submitting.value) return
        submitting.value = true
        viewModelScope.launch {
            val shopId = userRepository.getUserInfoFromLocal()?.user?.shopId ?: ""
            val result = orderRepository.batchMoveDishToOtherTable(moveList(seat), seat.orderId, shopId, target.toString())
            submitting.value = false
            result.onSuccess { AppEventBus.events.emit(EventModel("move_dish_event_success")) }
                .onFailure { ToastUtils.showLong(R.string.common_fail) }
        }
    }

    companion object {
        /** The seats other than the source, then a new seat after the highest number. */
        fun targetSeats(seatList: List<ChooseSeatItemModel>, from: ChooseSeatItemModel?): List<ChooseSeatItemModel> {
            val others = seatList.filter { it.seatNumber != from?.seatNumber }
            val next = (seatList.maxOfOrNull { it.seatNumber } ?: 0) + 1
            return others + ChooseSeatItemModel(seatNumber = next, orderId = from?.orderId ?: "")
        }

        /** One line per moved dish: its item id, the count that moves and its sub-order. */
        fun moveList(seat: ChooseSeatItemModel): List<BatchMoveDishModel> =
            seat.dishes.orEmpty().map { BatchMoveDishModel(it.id ?: "", it.quantity ?: 0, it.sub_order_id ?: "") }
    }
}
