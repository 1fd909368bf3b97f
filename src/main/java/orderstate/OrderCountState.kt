package orderstate

import com.fensaren.data.shop.model.DeliveryPlatformModel
import kotlinx.coroutines.flow.MutableStateFlow

/** The order tab badges and order permissions, shared by the order screen and its tab list. */
object OrderCountState {
    val newOrderCount = MutableStateFlow(0)
    val unpaidOrderCount = MutableStateFlow(0)
    val deliveryPlatforms = MutableStateFlow<List<DeliveryPlatformModel>>(emptyList())
    val canPlaceOrder = MutableStateFlow(false)
    val canViewOnlineOrder = MutableStateFlow(false)
}
