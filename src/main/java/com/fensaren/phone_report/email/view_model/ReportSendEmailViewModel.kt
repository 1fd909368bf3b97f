/*
 * Backs a screen that emails a report for a chosen date range. initPage must run first: it stores
 * the filters, shop and supplier ids and range, derives the range label and the over-31-day flag,
 * then in a coroutine decides whether to show the one-time tips and pre-fills the email from the
 * saved push config. The Compose states expose email, tips, range flag and error text to the UI.
 * saveConfig validates the email, picks one of two repository sends, and reports the outcome
 * through the events flow as a "save_success" or "toast" event.
 */
package com.fensaren.phone_report.email.view_model

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.report.exception.ReportSendEmailLimitSameTimeException
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.project_common.cache.AppCache
import app.format.TimezoneDateManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ReportSendEmailViewModel(
    private val userRepository: UserRepository,
    private val reportRepository: ReportRepository
) : ViewModel() {
    /**
     * Holds the latest one-off outcome of saveConfig; starts null and is only set after a send
     * finishes.
     */
    private val events = MutableStateFlow<EventModel<String>?>(null)
    fun getEvents(): MutableStateFlow<EventModel<String>?> {
        return events
    }

    private val email = mutableStateOf("")
    fun getEmailState() = email

    private var shopId = ""
    private var supplierId = ""
    /**
     * Set in initPage from whether supplierId has non-blank text; while it is true, the tips are
     * never shown.
     */
    private var supplierIdPresent = false
    fun isSupplierIdPresent() = supplierIdPresent

    private var startDate = 0L
    private var endDate = 0L

    /**
     * A null or empty list here makes saveConfig send the report email instead of the attendance
     * email.
     */
    private var categoryIds: List<String>? = null
    fun getCategoryIds() = categoryIds

    private var supplierList: List<String>? = null
    fun getSupplierList() = supplierList

    private var brandIds: List<String>? = null
    fun getBrandIds() = brandIds

    private val tipsVisible = mutableStateOf(false)
    fun getTipsVisibleState() = tipsVisible

    /**
     * Hides the tips at once and stores the same cache key that initPage reads, so later pages
     * start with the tips hidden.
     */
    fun closeTips(context: Context) {
        tipsVisible.value = false
        viewModelScope.launch { AppCache.saveBool(context, "has_show_report_send_email_tips", true) }
    }

    private var dateRangeText = ""
    fun getDateRangeText() = dateRangeText

    fun initPage(
        context: Context,
        categoryIds: List<String>?,
        supplierList: List<String>?,
        brandIds: List<String>?,
        shopId: String,
        supplierId: String,
        startDate: Long,
        endDate: Long
    ) {
        this.categoryIds = categoryIds
        this.supplierList = supplierList
        this.brandIds = brandIds
        this.shopId = shopId
        this.supplierId = supplierId
        this.startDate = startDate
        this.endDate = endDate
        this.supplierIdPresent = supplierId.isNotBlank()

        val startDateText = TimezoneDateManager.formatMillis(startDate, "dd/MM/yyyy")
        val endDateText = TimezoneDateManager.formatMillis(endDate, "dd/MM/yyyy")
        // Both ends are formatted to day precision, so a range inside one calendar day shows a
        // single date instead of "start~end".
        dateRangeText = if (startDateText != endDateText) {
            "$startDateText~$endDateText"
        } else {
            startDateText
        }
        // Flags ranges longer than 31 days
        rangeOverMonth.value = (endDate - startDate - 31 * 24 * 3600 * 1000L) > 0

        viewModelScope.launch {
            val userInfo = userRepository.getUserInfoFromLocal()
            val user = userInfo?.user
            if (isSupplierIdPresent().not()) {
                val hasShowReportEmailTips =
                    AppCache.getBool(context, "has_show_report_send_email_tips", false)
                tipsVisible.value = hasShowReportEmailTips.not()
            }
            // The config is fetched with the shop id from locally stored user info, falling back
            // to an empty string, not with the shopId passed to initPage; on success it replaces
            // whatever is in the email field, and a null email becomes empty.
            val result = reportRepository.getReportPushConfig(user?.shopId ?: "")
            if (result.isSuccess) {
                result.getOrNull()?.let {
                    getEmailState().value = it.email ?: ""
                }
            }
        }
    }

    /**
     * Set in initPage: true only when endDate exceeds startDate by more than 2,678,400,000 ms (31
     * × 86,400,000), so a gap of exactly 31 days stays false.
     */
    private val rangeOverMonth = mutableStateOf(false)
    fun getRangeOverMonthState() = rangeOverMonth

    private var errorMessage = mutableStateOf("")
    fun getErrorMessageState() = errorMessage

    fun setEmail(text: String) {
        getEmailState().value = text
    }

    fun saveConfig() {
        // An invalid address sends nothing and only sets errorMessage; a valid address does not
        // reset errorMessage here.
        if (RegexUtils.isEmail(getEmailState().value)) {
            // Missing or empty category ids select the report email, which uses the shop and
            // supplier ids; otherwise the attendance email gets the category, supplier and brand
            // filters.
            if (categoryIds.isNullOrEmpty()) {
                this.viewModelScope.launch {
                    val result = reportRepository
                        .sendReportEmail(
                            shopId,
                            supplierId,
                            getEmailState().value,
                            startDate,
                            endDate
                        )
                    if (result.isSuccess) {
                        getEvents().value = EventModel("save_success")
                    }
                    // The same-time-range limit failure gets its own message; other failures show
                    // the common failure text.
                    result.exceptionOrNull()?.let {
                        if (it is ReportSendEmailLimitSameTimeException) {
                            getEvents().value = EventModel("toast", "Reports within the same time range have been sent")
                        } else {
                            getEvents().value = EventModel("toast", StringUtils.getString(com.fensaren.phone_report.R.string.common_fail))
                        }
                    }
                }
            } else {
                this.viewModelScope.launch {
                    val result = reportRepository
                        .sendAttendanceEmail(
                            getEmailState().value,
                            startDate,
                            endDate,
                            getCategoryIds()!!,
                            getSupplierList(),
                            getBrandIds()
                        )
                    if (result.isSuccess) {
                        getEvents().value = EventModel("save_success")
                    }
                    // Failure handling mirrors the report branch: the same-time-range exception
                    // gets its own toast, and any other failure gets the common failure string.
                    result.exceptionOrNull()?.let {
                        if (it is ReportSendEmailLimitSameTimeException) {
                            getEvents().value = EventModel("toast", "Reports within the same time range have been sent")
                        } else {
                            getEvents().value = EventModel("toast", StringUtils.getString(com.fensaren.phone_report.R.string.common_fail))
                        }
                    }
                }
            }
        } else {
            errorMessage.value =
                StringUtils.getString(com.fensaren.phone_report.R.string.report_enter_correct_e_mail)
        }
    }
}
