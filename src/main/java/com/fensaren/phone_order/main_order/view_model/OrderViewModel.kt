/*
 * Drives the main order screen: it loads the stored user, shop settings and delivery platforms,
 * and turns the user's permission strings into visible tabs and action flags. It exposes that
 * state to Compose and sends order-type choices to the navigators. New and unpaid order counts go
 * into the shared OrderCountState and are refreshed whenever OrderEventBus emits a non-null close
 * event. initPage should run first, because it sets the user, tableEnabled and serviceMethod that
 * updateTabs and isShowTabTable read.
 */
package com.fensaren.phone_order.main_order.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import orderstate.OrderCountState
import instore.InStoreNavigator
import navigation.OrderNavigator
import app.order.state.OrderEventBus
import util.orFalse

import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.model.DeliveryPlatformModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_order.main_order.model.GuideBannerItemModel

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * All asynchronous work runs in viewModelScope, so it is cancelled when the ViewModel is cleared.
 */
class OrderViewModel(
    private val shopRepository: ShopRepository,
    private val userRepository: UserRepository,
    private val orderRepository: OrderRepository
) : ViewModel() {

    /**
     * Set only when getShopSetting succeeds in initPage; it stays null before that or after a
     * failure.
     */
    var shopSetting: ShopSettingModel? = null
    /**
     * Taken from the cached operate setting's feature_setting.table, and false when either is
     * missing; it is one of three conditions for table ordering.
     */
    private var tableEnabled = false

    var loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    val selectedTab = mutableStateOf("")
    /**
     * Starts with a single empty-string entry until updateTabs clears and rebuilds the list.
     */
    val tabs = mutableStateListOf<String>("")
    val user = mutableStateOf<User?>(null)
    val serviceMethod = mutableStateOf("")
    val canPlaceOrder = mutableStateOf(false)
    val canViewOnlineOrder = mutableStateOf(false)
    val canViewRecentOrder = mutableStateOf(false)
    val canViewHistoryOrder = mutableStateOf(false)
    /**
     * Divisor in setScrollRatio, so the caller must set it to the page height before scrolling is
     * reported.
     */
    var pageSize: Float = 0f
    val scrollRatio = mutableStateOf(0f)
    val guideBanner = mutableStateOf<GuideBannerItemModel?>(null)
    private val tableOrderAvailable = mutableStateOf(false)
    val selectedPlatform = mutableStateOf<DeliveryPlatformModel?>(null)
    val inputDialogVisible = mutableStateOf(false)
    val platformDialogVisible = mutableStateOf(false)
    /** Media volume as a share of its maximum (0 to 1). */
    val volumeRatio = mutableStateOf(1f)
    /**
     * Stays zero until setMaxVolume is called; until then setVolume reports 0 instead of dividing
     * by zero.
     */
    private var maxVolume = 0

    fun setMaxVolume(value: Int) {
        maxVolume = value
    }

    fun setVolume(value: Int) {
        // For example, a maximum of 15 and a value of 9 give 0.6.
        volumeRatio.value = if (maxVolume > 0) value.toFloat() / maxVolume else 0f
    }

    /** Opens the order whose number was typed. */
    fun submitInput(orderId: String) {
        OrderNavigator.openOrderDetail(orderId)
    }

    /**
     * Records the platform for the UI, then starts a self_delivery order carrying that platform.
     */
    fun selectPlatform(platform: DeliveryPlatformModel) {
        selectedPlatform.value = platform
        selectDeliveryType(platform)
    }

    fun getCurrentUser() = user.value

    /**
     * Returns -1 when the selected tab is not in the list, for example after updateTabs produced
     * no tabs.
     */
    fun getSelectedTabIndex() = tabs.indexOf(selectedTab.value)

    // Returns the last known value; the launched refresh updates it asynchronously.
    fun isShowTabTable(): Boolean {
        viewModelScope.launch {

            val user = userRepository.getUserInfoFromLocal()?.user
            val shopSetting = shopRepository.getShopSettingCache()

            // Table ordering needs all three: the shop's service method is eat_first_pay_later,
            // the user holds view_table, and tableEnabled is set by initPage.
            val table = shopSetting?.setting?.service_method == "eat_first_pay_later"
            val viewTableJudge = user?.permissions?.contains("view_table").orFalse()
            tableOrderAvailable.value = table && viewTableJudge && this@OrderViewModel.tableEnabled
        }
        return tableOrderAvailable.value
    }

    fun selectDeliveryType(delivery: DeliveryPlatformModel) {
        viewModelScope.launch {
            OrderNavigator.navigateToPlaceOrder(takeoutType = "self_delivery", deliveryPlatform = delivery)
        }
    }

    fun selectOrderType(orderType: String) {
        viewModelScope.launch {
            // Conditions are checked in order: self_delivery only reveals online orders, even when
            // table ordering is on. Only "in-store" with table ordering available opens the
            // in-store screen; every other type goes to place order.
            when {
                orderType == "self_delivery" -> {
                    // 显示所有投递的列表
                    canViewOnlineOrder.value = true
                }
                tableOrderAvailable.value -> {
                    // 有订台时显示订台点餐
                    when (orderType) {
                        "in-store" -> InStoreNavigator.open()
                        else -> {
                            OrderNavigator.navigateToPlaceOrder(
                                takeoutType = orderType
                            )
                        }
                    }
                }
                else -> {
                    // 没有订台时直接下单
                    OrderNavigator.navigateToPlaceOrder(
                        takeoutType = orderType
                    )
                }
            }

        }
    }

    fun setScrollRatio(top: Int) {
        // For example, a top of 300 with a pageSize of 600 gives a ratio of 0.5.
        scrollRatio.value = (top.toFloat()) / pageSize
    }

    fun setUser(value: User?) {
        user.value = value
    }

    fun setSelectedTab(value: String) {
        selectedTab.value = value
    }

    fun updateNewOrderCount() {
        viewModelScope.launch {
            // Re-reads the stored user on each call so that the shop id matches it; with no user
            // the request is sent with an empty shop id.
            val user = userRepository.getUserInfoFromLocal()?.user
            setUser(user)

            val result =
                orderRepository.getUnconfirmedSubOrderQuantity(
                    shopId = getCurrentUser()?.shopId.orEmpty()
                )

            // A failed request leaves the previous count unchanged; getOrThrow cannot throw here
            // because success was checked first.
            if (result.isSuccess)
                OrderCountState.newOrderCount.value = result.getOrThrow()
        }
    }

    fun updateUnpaidOrderQuantity() {
        viewModelScope.launch {
            val user = userRepository.getUserInfoFromLocal()?.user
            setUser(user)

            val result = orderRepository.getUnpaidOrderQuantity(
                shopId = getCurrentUser()?.shopId.orEmpty()
            )

            if (result.isSuccess)
                OrderCountState.unpaidOrderCount.value = result.getOrThrow()
        }
    }

    /**
     * Each call launches another collector, and every non-null event triggers both count
     * refreshes.
     */
    fun collectEventOrderCount(){
        viewModelScope.launch {
            OrderEventBus.closeEvents.collect {

                if (it != null) {
                    updateNewOrderCount()
                    updateUnpaidOrderQuantity()
                }
            }
        }
    }

    fun guideBannerCloseOnClick() {
        // The banner disappears right away, while the repository reset finishes in the background.
        guideBanner.value = null
        viewModelScope.launch {
            shopRepository.resetGuideBannerNeeded()
        }
    }

    /**
     * For example, a user with view_recent_order and view_history_order in an eat_first_pay_later
     * shop gets new_order, unpaid and history, and history is selected. A user with neither
     * permission gets no tabs and an empty selection.
     */
    fun updateTabs() {
        tabs.clear()
        canViewRecentOrder.value = getCurrentUser()?.permissions?.contains("view_recent_order").orFalse()
        if (canViewRecentOrder.value) {
            if(serviceMethod.value == "eat_first_pay_later"){
                tabs.add("new_order")
            }
            tabs.add("unpaid")
        }
        canViewHistoryOrder.value = getCurrentUser()?.permissions?.contains("view_history_order").orFalse()
        if (canViewHistoryOrder.value) {
            tabs.add("history")
        }

        selectedTab.value = tabs.lastOrNull() ?: ""
    }


    fun initPage() {
        viewModelScope.launch {

            loadState.value = LoadState.Loading

            val user = userRepository.getUserInfoFromLocal()?.user

            setUser(user)

            // Read from cache before any network call, so tableEnabled is ready when
            // isShowTabTable runs later.
            val data = shopRepository.getShopOperateSettingCache()
            data?.also {
                tableEnabled =
                    it.feature_setting?.table ?: false
            }

            // Each async is awaited at once, so the shop and delivery requests run one after the
            // other.
            val shopSettingResult = async {
                shopRepository.getShopSetting(shopId = getCurrentUser()?.shopId.orEmpty())
            }.await()

            // 获取外卖平台列表
            val deliverySettingResult = async {
                shopRepository.getDeliverySetting(shopId = getCurrentUser()?.shopId.orEmpty())
            }.await()

            shopSettingResult.onSuccess {
                // 将店铺设置存储起来
                shopSetting = it
                serviceMethod.value = it.setting?.service_method.orEmpty()
            }

            deliverySettingResult.onSuccess {
                // self_delivery is always the first entry. Only platforms whose status is "on"
                // follow it, and the list is published only when the request succeeds.
                val deliveryTypes = arrayListOf(DeliveryPlatformModel("self_delivery"))
                if (!it.delivery_platforms.isNullOrEmpty()) {
                    deliveryTypes.addAll(it.delivery_platforms!!.filter { it.status == "on" })
                }
                OrderCountState.deliveryPlatforms.value = deliveryTypes
            }

            // 是否显示下单按钮
            OrderCountState.canPlaceOrder.value =
                getCurrentUser()?.permissions?.contains("place_order").orFalse()
            OrderCountState.canViewOnlineOrder.value =
                getCurrentUser()?.permissions?.contains("view_online_order").orFalse()

            // Runs after the shop setting is stored, because the new_order tab depends on
            // serviceMethod.
            updateTabs()

            // Called only to refresh tableOrderAvailable; its returned value is discarded.
            isShowTabTable()

            collectEventOrderCount()
            updateNewOrderCount()
            updateUnpaidOrderQuantity()

            // Set once the refreshes are launched, so counts may still be loading; it is also
            // reached when the settings requests fail.
            loadState.value = LoadState.Completed
        }

    }
}
