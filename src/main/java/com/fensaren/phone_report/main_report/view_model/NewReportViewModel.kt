/*
 * Drives the report dashboard. init loads the user, shops, cycle time, tax setting, roles and
 * accounts into two filter bars, and then update loads the current tab. reportFilterBar feeds the
 * in-store and online tabs, and attendanceFilterBar feeds the attendance tab. Each filter setter
 * writes to its bar and then calls update. Fetched figures land in Compose state fields, while
 * loadState and enabledState track the request. The attendance tab instead publishes a paging flow
 * and a refresh event.
 */
package com.fensaren.phone_report.main_report.view_model

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import app.report.query.buildReportParams
import com.fensaren.data.report.model.AttendanceListItemModel
import com.fensaren.data.report.model.InStoreCompletedOrderSummary
import com.fensaren.data.report.model.InStoreOrderDetailModel
import com.fensaren.data.report.model.OnlineCompletedOrderSummary
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.isRoleSupplier
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_report.main_report.model.ReportFilterTimeType
import com.fensaren.phone_report.main_report.model.ReportPageFilterBarStateModel
import com.fensaren.phone_report.main_report.model.ReportQueryParamsModel
import com.fensaren.phone_report.store_order_report.model.TableCell
import com.fensaren.phone_table.table.model.FilterBarItemModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import router.RouteNavigator

/**
 * The report dashboard: in-store and online figures of the chosen shops and period (computed by the
 * backend), and the attendance list. The tab is "in_store_orders", "online_orders" or "attendance".
 */
class NewReportViewModel(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    val reportRepository: ReportRepository,
) : ViewModel() {
    /**
     * NoLoading until init. Loading while a request runs, then Completed or Error.
     */
    val loadState = mutableStateOf(LoadState.NoLoading)
    /**
     * False while an in-store or online request runs, and true again once it ends.
     */
    val enabledState = mutableStateOf(true)
    val tab = mutableStateOf("in_store_orders")
    val showTimeFilter = true
    val taxIncluded = mutableStateOf<Boolean?>(null)
    val reportFilterBar = ReportPageFilterBarStateModel()
    val attendanceFilterBar = ReportPageFilterBarStateModel()
    /**
     * Returns the attendance bar itself, not a time string.
     */
    val cycleTime get() = attendanceFilterBar
    var completedOrderSummary by mutableStateOf<InStoreCompletedOrderSummary?>(null)
    var inStoreOrderDetail by mutableStateOf<InStoreOrderDetailModel?>(null)
    var onlineCompletedOrderSummary by mutableStateOf<OnlineCompletedOrderSummary?>(null)
    /**
     * Set to true by applyFilter. Nothing in this class resets it.
     */
    private val attendanceTimeSet = mutableStateOf(false)
    private var attendanceList: Flow<PagingData<AttendanceListItemModel>>? = null
    /**
     * Holds the last event: "refresh_attendance_report_list", set after a new attendance flow is
     * built.
     */
    private val events = MutableStateFlow<EventModel<String>?>(null)

    /**
     * In these accessors, selectedShops and dateFilter both return reportFilterBar, and
     * reportFilter returns attendanceFilterBar.
     */
    fun selectedReportType() = tab
    fun selectedShops() = reportFilterBar
    fun dateFilter() = reportFilterBar
    fun reportFilter() = attendanceFilterBar
    fun attendanceTimeSet() = attendanceTimeSet
    fun attendanceList() = attendanceList
    fun events() = events
    /**
     * True only with more than one shop. A single shop is preselected by init.
     */
    fun needSelectShop() = reportFilterBar.shopDataList.size > 1

    /**
     * Column widths and titles of the attendance table, in display order.
     */
    fun attendanceColumns() = listOf(
        TableCell(120, "Staff"), TableCell(90, "Attendance"), TableCell(110, "Avg. hours"),
        TableCell(90, "Abnormal"), TableCell(140, "Store"), TableCell(140, "Roles"),
    )

    fun init() {
        // Set before the coroutine starts, so progress shows at once.
        loadState.value = LoadState.Loading
        viewModelScope.launch {
            val user = userRepository.getUserInfoFromLocal()?.user
            // Without a stored user nothing loads, and the state stays Error.
            if (user == null) {
                loadState.value = LoadState.Error
                return@launch
            }
            // A supplier user gets every shop from the timezone shop list, or none if that request
            // fails. Other users get only their own shop.
            val shops = if (user.isRoleSupplier()) {
                shopRepository.getTimezoneInfoShopList(user.userId).getOrNull().orEmpty()
                    .map { FilterBarItemModel(it.shop_name ?: "", it.shop_id ?: "") }
            } else listOf(FilterBarItemModel(user.shopName, user.shopId))
            // Both bars get the same shops. With one shop it is preselected as index 0. With
            // several, -1 stays and means all. With none, all is selected and the id list is
            // empty.
            listOf(reportFilterBar, attendanceFilterBar).forEach {
                it.shopDataList.addAll(shops)
                it.roleSupplier = user.isRoleSupplier()
                it.canShowAll.value = shops.size > 1
                if (shops.size == 1) it.selectedShopIndex.value = 0
            }
            // A blank cycle time or a failed request leaves the bars' default "00:00". These
            // settings, roles and accounts come from the user's own shop even when several shops
            // are listed.
            reportRepository.getShopReportSetting(listOf(user.shopId)).getOrNull()?.cycle_time?.takeIf { it.isNotBlank() }?.let {
                reportFilterBar.cycleTime = it
                attendanceFilterBar.cycleTime = it
            }
            // Stays null when the request fails or the setting is missing.
            taxIncluded.value = shopRepository.getShopPaymentSetting(user.shopId).getOrNull()?.tax_setting?.is_dishes_inclusive_tax
            // Roles and accounts only feed the attendance bar. If these requests fail, the bar
            // stays empty.
            shopRepository.getShopRoleList(user.shopId).onSuccess { attendanceFilterBar.originalRoleList.addAll(it) }
            shopRepository.getShopAccountList(user.shopId).onSuccess { attendanceFilterBar.setAccounts(it) }
            // Runs even if the optional requests above failed.
            update()
        }
    }

    fun getQueryParams(): ReportQueryParamsModel {
        // The range is taken at call time, so Today follows the clock.
        val (start, end) = reportFilterBar.range()
        return ReportQueryParamsModel(start, end, reportFilterBar.selectedShopIdList)
    }

    fun onInStoreOrderDetail(model: InStoreOrderDetailModel) {
        inStoreOrderDetail = model
    }

    /** Reloads the figures of the current tab. */
    fun update() {
        // The attendance tab is not fetched here. It only builds a new paging flow.
        if (tab.value == "attendance") return loadAttendance()
        loadState.value = LoadState.Loading
        enabledState.value = false
        viewModelScope.launch {
            val ok = if (tab.value == "online_orders") {
                val params = getQueryParams()
                reportRepository.onlineCompletedOrderSummary(params.startTimeMillis, params.endTimeMillis, params.selectedShopIdList)
                    .onSuccess { onlineCompletedOrderSummary = it }.isSuccess
            } else {
                // The result of the detail fetch is not checked. Only the summary's success
                // decides loadState.
                InStoreOrderDetailFetcher(this@NewReportViewModel).fetch()
                InStoreCompletedOrderSummaryFetcher(this@NewReportViewModel).fetch().onSuccess { completedOrderSummary = it }.isSuccess
            }
            // Error when this branch's request failed. enabledState returns to true either way.
            loadState.value = if (ok) LoadState.Completed else LoadState.Error
            enabledState.value = true
        }
    }

    private fun loadAttendance() {
        // The range and the shop, role and staff ids are read from the attendance bar at call
        // time.
        val (start, end) = attendanceFilterBar.range()
        val bar = attendanceFilterBar
        // Each call replaces the flow. Pages load only when it is collected, so Completed is set
        // without waiting.
        attendanceList = reportRepository.getAttendanceReportPagingFlow(
            reportRepository.buildReportParams(start, end, bar.selectedShopIdList, bar.selectedRoleIds, bar.selectedStaffIds).toMutableMap()
        )
        loadState.value = LoadState.Completed
        // Published after attendanceList is replaced, so observers reading attendanceList() get
        // the new flow.
        events.value = EventModel("refresh_attendance_report_list")
    }

    /** Report shop filter; -1 selects all shops. */
    fun selectIndex(index: Int) {
        // Any out-of-range value also means all; see isSelectedAll.
        reportFilterBar.selectedShopIndex.value = index
        // update reloads whichever tab is current. On the attendance tab, this rebuilds the
        // attendance list and ignores the shop change made here.
        update()
    }

    fun selectTimeType(type: ReportFilterTimeType, start: Long = 0, end: Long = 0) {
        // customStart and customEnd are used only by Custom. Other types set them to 0.
        reportFilterBar.customStart = start
        reportFilterBar.customEnd = end
        reportFilterBar.selectedTimeType.value = type
        update()
    }

    /** Attendance shop filter; -1 selects all shops. */
    fun selectOption(index: Int) {
        attendanceFilterBar.selectedShopIndex.value = index
        // Changes only the attendance bar, but update reloads whichever tab is current.
        update()
    }

    /** Attendance role filter; -1 selects all roles. */
    fun setSelection(index: Int) {
        attendanceFilterBar.selectedRoleIndex.value = index
        update()
    }

    /** Attendance staff filter; -1 selects all staff. */
    fun selectCycle(index: Int) {
        // The index points into accountListByRole. setAccounts resets it to -1.
        attendanceFilterBar.selectedAccountIndex.value = index
        update()
    }

    fun applyFilter(type: ReportFilterTimeType, start: Long = 0, end: Long = 0) {
        attendanceFilterBar.customStart = start
        attendanceFilterBar.customEnd = end
        attendanceFilterBar.selectedTimeType.value = type
        // Unlike selectTimeType, this also records that an attendance time was set.
        attendanceTimeSet.value = true
        update()
    }

    /** Opens a report page (a route) for one shop over the chosen period. */
    fun openReportPage(context: Context, shopId: String, pageName: String) {
        // The period comes from the report bar, not the attendance bar. The shop name is empty
        // when shopId is not in the list.
        val (start, end) = reportFilterBar.range()
        val shopName = reportFilterBar.shopDataList.firstOrNull { it.value == shopId }?.name ?: ""
        // Sends the route with shop_id, shop_name, and start_time and end_time as millisecond
        // Longs.
        RouteNavigator.navigate(pageName, mapOf("shop_id" to shopId, "shop_name" to shopName, "start_time" to start, "end_time" to end))
    }

    /**
     * Behaves exactly like openReportPage with the same arguments.
     */
    fun selectShop(context: Context, shopId: String, pageName: String) = openReportPage(context, shopId, pageName)
}
