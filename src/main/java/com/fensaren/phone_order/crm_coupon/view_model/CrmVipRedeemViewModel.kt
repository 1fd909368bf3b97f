package com.fensaren.phone_order.crm_coupon.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.crm.exception.CrmRedeemCouponShopException
import com.fensaren.data.crm.exception.CrmRedeemCouponStateException
import com.fensaren.data.crm.model.CouponListItemModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_order.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The member's usable coupons; one is chosen, confirmed in a dialog and redeemed at this shop. A
 * coupon opened by its id (a scanned one) is offered for redemption straight away.
 */
class CrmVipRedeemViewModel(
    private val userRepository: UserRepository,
    private val crmRepository: CRMRepository,
) : ViewModel() {
    val loadState = mutableStateOf(LoadState.NoLoading)
    var pagingData: Flow<PagingData<CouponListItemModel>>? = null
        private set
    val eventFlow = MutableStateFlow<EventModel<String>?>(null)
    val showCouponDialog = mutableStateOf(false)
    var selectedCoupon: CouponListItemModel? = null
        private set
    val toastMessage = mutableStateOf("")
    val showLoading = mutableStateOf(false)
    private var user: User? = null
    private var crmUserId = ""

    fun initPage(userCouponId: String?, crmUserId: String?) {
        this.crmUserId = crmUserId.orEmpty()
        loadState.value = LoadState.Loading
        viewModelScope.launch {
            user = userRepository.getUserInfoFromLocal()?.user
            val shopId = user?.shopId.orEmpty()
            pagingData = crmRepository.getCouponList(
                mapOf("shop_id" to shopId, "user_id" to this@CrmVipRedeemViewModel.crmUserId, "status" to "available", "page_size" to 20)
            ).cachedIn(viewModelScope)
            loadState.value = LoadState.Completed
            if (!userCouponId.isNullOrBlank()) {
                crmRepository.getCouponDetail(userCouponId, shopId).onSuccess {
                    onSelectCoupon(CouponListItemModel(it.id, it.coupon_info, it.start_time, it.end_time, it.status))
                }.onFailure { toastMessage.value = StringUtils.getString(R.string.common_fail) }
            }
        }
    }

    fun refresh() {
        eventFlow.value = EventModel("refresh_list", System.currentTimeMillis().toString())
    }

    fun onSelectCoupon(item: CouponListItemModel) {
        selectedCoupon = item
        showCouponDialog.value = true
    }

    fun onDismiss() {
        showCouponDialog.value = false
        selectedCoupon = null
    }

    fun onConfirm() {
        val coupon = selectedCoupon ?: return
        showCouponDialog.value = false
        showLoading.value = true
        viewModelScope.launch {
            val result = crmRepository.couponRedeem(
                companyId = user?.supplierId.orEmpty(),
                id = coupon.id.orEmpty(),
                operateUserId = user?.userId.orEmpty(),
                operateUserName = user?.username.orEmpty(),
                shopId = user?.shopId.orEmpty(),
            )
            showLoading.value = false
            selectedCoupon = null
            toastMessage.value = when (result.exceptionOrNull()) {
                null -> StringUtils.getString(R.string.common_success)
                is CrmRedeemCouponStateException -> StringUtils.getString(R.string.crm_coupon_not_usable)
                is CrmRedeemCouponShopException -> StringUtils.getString(R.string.crm_coupon_other_shop)
                else -> StringUtils.getString(R.string.common_fail)
            }
            if (result.isSuccess) refresh()
        }
    }
}
