/*
 * Drives a screen that shows one past online order, lets the user cancel it or urge it, and prints
 * its receipt. initPage loads the cached user and operate settings, then the delivery platform
 * list and shop info, then fetches shop setting and order detail concurrently into Compose state.
 * The cancel and urge actions take the shop id and order id from that loaded state, so they depend
 * on initPage having run first. Their progress goes to actionLoadState and failures to eventFlow,
 * while printing is handed to the base class callbacks.
 */
package com.fensaren.phone_order.history_online_order_detail.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import app.format.AppRuntimeConfig
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.model.OnlineOrderDetailModel
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.DeliveryPlatformListItemModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class HistoryOnlineOrderDetailViewModel(
    private val orderRepository: OrderRepository,
    private val shopRepository: ShopRepository,
    private val userRepository: UserRepository,
    cloudPrinterRepository: CloudPrinterRepository,
    printerRepository: PrinterRepository,
    onlinePayRepository: OnlinePayRepository,
) : PrinterBaseViewModel(
        printerRepository,
        cloudPrinterRepository,
        userRepository,
        shopRepository,
        orderRepository,
        null,
        onlinePayRepository,
    ) {
    val pageLoadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    val actionLoadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    /**
     * Holds the latest one-off event, such as "order_cancel_failed"; it stays null until a cancel
     * or urge request fails.
     */
    val eventFlow = MutableStateFlow<EventModel<Any>?>(null)
    private val userState = mutableStateOf<User?>(null)
    /**
     * Delegates to userState, so reads and writes go through observable Compose state.
     */
    var user: User? by userState

    /**
     * A plain, non-observable field set by initPage; while it is null, every request built from it
     * sends an empty shop id.
     */
    var shop: ShopsItemModel? = null
    val shopSettingState = mutableStateOf<ShopSettingModel?>(null)
    val orderDetailState = mutableStateOf<OnlineOrderDetailModel?>(null)

    val cancelAllowedState = mutableStateOf(false)
    val cancelDoneState = mutableStateOf(false)

    /**
     * Stays false unless the cached operate setting reports feature_setting.printer as true.
     */
    var printerEnabled: Boolean = false

    private var deliveryPlatforms: List<DeliveryPlatformListItemModel>? = null

    /**
     * With a list entry whose enum is "A" and name is "Alpha", "A" gives "Alpha"; an unknown code,
     * or a list that never loaded, returns the input unchanged.
     */
    fun resolvePlatformName(platform: String): String {
        return deliveryPlatforms?.firstOrNull { it.enum == platform }?.name ?: platform
    }

    fun initPage(orderId: String?) {
        viewModelScope.launch {
            pageLoadState.value = LoadState.Loading
            // If no user is cached, the user?.let block below is skipped, the order is never
            // fetched, and the page ends in Error.
            user = userRepository.getUserInfoFromLocal()?.user

            val operateSettingResponse = shopRepository.getShopOperateSettingCache()

            if (operateSettingResponse != null) {
                printerEnabled = operateSettingResponse.feature_setting?.printer ?: false
            }

            // 获取外送平台列表
            val platformsResponse = shopRepository.getDeliveryPlatformList(AppRuntimeConfig.countryCode)
            // On failure the previous list is kept, and platform names fall back to their raw
            // codes.
            if (platformsResponse.isSuccess) {
                deliveryPlatforms = platformsResponse.getOrNull()
            }

            user?.let {
                // 获取店铺信息
                val shopInfoResponse = shopRepository.getShopInfoById(it.shopId, it.supplierId)
                // Shop info is fetched before the async blocks because the shop setting request
                // needs shop_id from it.
                if (shopInfoResponse.isSuccess) {
                    shop = shopInfoResponse.getOrNull()
                }

                // Shop setting and order detail are requested in parallel as child coroutines;
                // both are awaited before the final state is chosen.
                val shopSettingAsync =
                    async {
                        val response = shopRepository.getShopSetting(shop?.shop_id ?: "")
                        if (response.isSuccess) {
                            shopSettingState.value = response.getOrNull()
                        }
                        response
                    }
                val orderAsync =
                    async {
                        val response = orderRepository.getOnlineOrderDetail(orderId ?: "")
                        if (response.isSuccess) {
                            orderDetailState.value = response.getOrNull()
                        }
                        response
                    }
                shopSettingAsync.await()
                orderAsync.await()
            }

            // Only the order detail decides the outcome; a failed shop setting request still lets
            // the page complete.
            if (orderDetailState.value != null) {
                pageLoadState.value = LoadState.Completed
            } else {
                pageLoadState.value = LoadState.Error
            }
        }
    }

    fun orderCancel() {
        viewModelScope.launch {
            actionLoadState.value = LoadState.Loading
            val response =
                orderRepository.historyOnlineOrderCancel(
                    shop?.shop_id ?: "",
                    orderDetailState.value?.order_id ?: "",
                )
            // Success and exception are checked separately; a Result is exactly one of the two, so
            // only one branch runs.
            if (response.isSuccess) {
                // A successful cancel hides the cancel option and flags completion for the UI.
                cancelAllowedState.value = false
                cancelDoneState.value = true
                actionLoadState.value = LoadState.Completed
            }
            if (response.exceptionOrNull() != null) {
                eventFlow.value = EventModel("order_cancel_failed")
                actionLoadState.value = LoadState.Error
            }
        }
    }

    fun printReceipt(receiptType: String) {
        val value = orderDetailState.value
        // Does nothing until the order detail has loaded.
        if (value != null) {
            printReceiptWithCallbacks(
                printerType = receiptType,
                data = value,
                onPrintSuccess = { printSuccessState.value = true },
                onPrintFailed = { printFailureState.value = true },
            )
        }
    }

    fun urge() {
        viewModelScope.launch {
            actionLoadState.value = LoadState.Loading
            val response =
                orderRepository.orderUrgeOnline(
                    shop?.shop_id ?: "",
                    orderDetailState.value?.order_id ?: "",
                )
            // After a successful urge the detail is fetched again to show the updated order; if
            // that refetch fails, the old detail stays and the action still completes.
            if (response.isSuccess) {
                val orderDetailResponse =
                    orderRepository.getOnlineOrderDetail(
                        orderDetailState.value?.order_id ?: "",
                    )
                if (orderDetailResponse.isSuccess) {
                    orderDetailState.value = orderDetailResponse.getOrNull()
                }
                actionLoadState.value = LoadState.Completed
            }
            if (response.exceptionOrNull() != null) {
                // A failed urge posts the same event key that orderCancel uses.
                eventFlow.value = EventModel("order_cancel_failed")
                actionLoadState.value = LoadState.Error
            }
        }
    }
}
