/*
 * Holds the state for a screen that lists coupons and sends a chosen one to a single CRM member.
 * initPage must run first: it stores the shop and member ids, reads the local user and builds the
 * paged coupon list. selectItem opens a confirm dialog for one coupon. confirmSendCoupon then
 * sends that coupon with the stored ids and the user's fields. It reports the outcome through
 * message and the sending flag.
 */
package com.fensaren.phone_order.crm_coupon.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.crm.model.CouponSendListItemModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_order.R
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class CrmVipCouponSendListViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val crmRepository: CRMRepository,
) : ViewModel() {
    var loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    var user: User? = null
    var pagingData: Flow<PagingData<CouponSendListItemModel>>? = null
    var selectedItem: CouponSendListItemModel? = null
    val eventFlow = MutableStateFlow<EventModel<String>?>(null)
    val confirmDialogVisible = mutableStateOf(false)
    var shopId = ""
    var crmUserId = ""
    val message = mutableStateOf("")
    var sending = mutableStateOf(false)

    fun initPage(shopId: String, crmUserId: String) {
        this.shopId = shopId
        this.crmUserId = crmUserId
        loadState.value = LoadState.Loading
        this.viewModelScope.launch {
            val userInfo = userRepository.getUserInfoFromLocal()
            user = userInfo?.user
            // pagingData stays null until this coroutine reaches it, so the UI should read it only
            // after loadState is Completed; cachedIn keeps loaded pages for the life of
            // viewModelScope.
            pagingData = crmRepository
                .getCouponSendList(shopId)
                .cachedIn(viewModelScope)
            loadState.value = LoadState.Completed
        }
    }

    fun selectItem(item: CouponSendListItemModel) {
        selectedItem = item
        confirmDialogVisible.value = true
    }

    fun clearSelection() {
        selectedItem = null
        confirmDialogVisible.value = false
    }

    fun confirmSendCoupon() {
        // The id is read before clearSelection, which nulls selectedItem; with nothing selected an
        // empty couponId is sent.
        val couponId = selectedItem?.id ?: ""
        clearSelection()
        sending.value = true
        viewModelScope.launch {
            // A null user sends empty strings for the company and operator fields.
            val res = crmRepository.couponSend(
                companyId = user?.supplierId ?: "",
                couponId = couponId,
                operatorUserId = user?.userId ?: "",
                operatorUserName = user?.username ?: "",
                shopId = shopId,
                userIds = listOf(crmUserId),
            )
            if (res.isSuccess) {
                message.value = StringUtils.getString(R.string.common_success)
            }
            // A failed Result overwrites message with the fail text; a successful one has no
            // exception, so only the success text is set.
            if (res.exceptionOrNull() != null) {
                message.value = StringUtils.getString(R.string.common_fail)
            }
            // Cleared after either outcome.
            sending.value = false
        }
    }
}
