/*
 * Holds the editable daily and monthly report email settings for one shop. initPage reads the
 * local user, fetches the saved settings and fills the Compose state that the page edits.
 * saveConfig then validates each enabled list, sends both report types in one request and finishes
 * the activity on success. The lists are only appended to, so initPage should run once per
 * instance.
 */
package com.fensaren.phone_report.setting.view_model

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.report.model.EmailSendSettingModel
import com.fensaren.data.report.model.MultiEmailSendSettingModel
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_report.R
import com.fensaren.phone_report.setting.model.EmailSettingItemModel
import emailsettings.getDailySetting
import emailsettings.getMonthlySetting
import kotlinx.coroutines.launch

/// 邮件推送配置 ViewModel
class EmailReportSettingViewModel(
    private val reportRepository: ReportRepository,
    private val userRepository: UserRepository
) : ViewModel() {

    /**
     * Set by initPage, and its shopId is sent on save; an empty string is used when no user was
     * loaded.
     */
    var user: User? = null

    /**
     * Goes to Loading, then to Completed or Error once the fetch in initPage finishes.
     */
    var loadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)

    /// 日报开关
    val dailyEnabled: MutableState<Boolean> = mutableStateOf(true)

    /// 日报邮箱（可多个）
    val dailyEmails: SnapshotStateList<EmailSettingItemModel> = mutableStateListOf()

    /// 月报开关
    val monthlyEnabled: MutableState<Boolean> = mutableStateOf(true)

    /// 月报邮箱（可多个）
    val monthlyEmails: SnapshotStateList<EmailSettingItemModel> = mutableStateListOf()

    /// 语言（默认 EN）
    val language: MutableState<String> = mutableStateOf("EN")

    /**
     * True only while the update request in saveConfig is in flight.
     */
    val saving: MutableState<Boolean> = mutableStateOf(false)

    /**
     * A blank, error-free row, added so a section never starts with zero rows after loading.
     */
    fun newEmailItem() = EmailSettingItemModel(
        email = mutableStateOf(""),
        isShowErrorTips = mutableStateOf(false)
    )

    fun initPage() {
        loadState.value = LoadState.Loading
        viewModelScope.launch {
            user = userRepository.getUserInfoFromLocal()?.user
            // With no local user the request goes out with an empty shop id.
            reportRepository.getMultiEmailSendSetting(user?.shopId ?: "")
                .onSuccess { setting ->
                    language.value = setting.language?.takeIf { it.isNotBlank() } ?: "EN"

                    // No saved daily setting means enabled with one blank row, and a saved setting
                    // with a null is_turn_on also counts as enabled.
                    setting.getDailySetting().let { daily ->
                        if (daily == null) {
                            dailyEnabled.value = true
                            dailyEmails.add(newEmailItem())
                        } else {
                            dailyEnabled.value = daily.is_turn_on ?: true
                            daily.emails?.forEach { dailyEmails.add(EmailSettingItemModel(email = mutableStateOf(it), isShowErrorTips = mutableStateOf(false))) }
                            // Covers a null or empty emails list: for example, a saved [] still
                            // yields one blank row.
                            if (dailyEmails.isEmpty()) dailyEmails.add(newEmailItem())
                        }
                    }

                    // Follows the same rules as the daily section.
                    setting.getMonthlySetting().let { monthly ->
                        if (monthly == null) {
                            monthlyEnabled.value = true
                            monthlyEmails.add(newEmailItem())
                        } else {
                            monthlyEnabled.value = monthly.is_turn_on ?: true
                            monthly.emails?.forEach { monthlyEmails.add(EmailSettingItemModel(email = mutableStateOf(it), isShowErrorTips = mutableStateOf(false))) }
                            if (monthlyEmails.isEmpty()) monthlyEmails.add(newEmailItem())
                        }
                    }
                    loadState.value = LoadState.Completed
                }
                .onFailure { loadState.value = LoadState.Error }
        }
    }

    /// 校验邮箱；返回是否全部有效
    fun validate(): Boolean {
        // Every row is checked instead of stopping at the first failure, so all bad rows show
        // their error tip at once.
        var valid = true
        if (dailyEnabled.value) {
            dailyEmails.forEach { item ->
                val ok = RegexUtils.isEmail(item.email.value)
                item.isShowErrorTips.value = !ok
                if (!ok) valid = false
            }
        }
        // A disabled section passes, and its rows keep whatever tip state they already had.
        val monthlyOk = if (monthlyEnabled.value) {
            var ok = true
            monthlyEmails.forEach { item ->
                val emailValid = RegexUtils.isEmail(item.email.value)
                item.isShowErrorTips.value = !emailValid
                if (!emailValid) ok = false
            }
            ok
        } else true
        return valid && monthlyOk
    }

    fun saveConfig(activity: Activity) {
        // Invalid input stops here with the tips shown, and nothing is sent.
        if (!validate()) return
        // A disabled section is sent with null emails and is_turn_on false.
        val daily = EmailSendSettingModel(
            emails = if (dailyEnabled.value) dailyEmails.map { it.email.value } else null,
            is_turn_on = dailyEnabled.value,
            sub_type = "every_day"
        )
        val monthly = EmailSendSettingModel(
            emails = if (monthlyEnabled.value) monthlyEmails.map { it.email.value } else null,
            is_turn_on = monthlyEnabled.value,
            sub_type = "every_month"
        )
        // Both report types always go in one request, daily first.
        val config = MultiEmailSendSettingModel(
            data = listOf(daily, monthly),
            language = language.value,
            shop_id = user?.shopId ?: ""
        )
        viewModelScope.launch {
            saving.value = true
            // Success closes the screen, while failure shows a toast and leaves the edits in
            // place.
            reportRepository.updateReportPushConfig(config).onSuccess {
                activity.finish()
            }.onFailure { ToastUtils.showShort(R.string.common_fail) }
            // Reached after either branch, so the saving flag clears whether the request succeeded
            // or failed.
            saving.value = false
        }
    }
}
