/*
 * Drives a screen for entering tips on the records of a shift. initPage reads the shop id and
 * current shift, loads the shift list when end of day is enabled, and builds two paged record
 * flows: one with status "unentered" and one for all records. The UI collects these flows and
 * hands the resulting LazyPagingItems back through the setters, and the refresh and edit logic
 * reads those items. Pending edits live in editedTips, keyed by checkout_record_id, until
 * submitSubmittedTips-style navigation to a preview, and a save-success event clears them.
 * initPage must run before any query is built, because buildQueryParams reads shopId at call time
 * and shopId starts empty.
 */
package com.fensaren.phone_common.settlement.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.compose.LazyPagingItems

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.change_schedule.model.RecordsModel
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.user.model.permissionEndOfDay
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.R
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.settlement.model.EditTipsModel
import com.fensaren.phone_common.settlement.model.EnterTipsTabModel

import app.navigation2.RoutePaths
import util.orFalse
import events.AppEventBus

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class EnterTipsViewModel(
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val userRepository: UserRepository
) : ViewModel() {

    /**
     * 获取待提交记录
     */
    fun getPendingRecords(): List<RecordsModel>? {
        // Only items already loaded into the unentered list's snapshot are checked, and the result
        // is null until setUnenteredRecordsItems has supplied items. Unloaded pages are never
        // included.
        return unenteredRecordsItems?.itemSnapshotList?.items?.filter {
            // An edited record counts as pending only while its edited amount is 0. An unedited
            // record counts unless is_settled is true. For example, an edit with amount 500 drops
            // the record, while an unedited record with a null is_settled keeps it.
            when {
                // 特殊处理已补录的项目：金额为0时认为是待提交项
                editedTips.containsKey(it.checkout_record_id) -> {
                    editedTips[it.checkout_record_id]?.value?.amount == 0L
                }
                // 处理新建项目
                else -> it.is_settled != true
            }
        }
    }

    /**
     * 页面初始化
     */
    fun initPage() {
        viewModelScope.launch {
            // The first coroutine loads the page and the second listens for events. The two run
            // concurrently within the same viewModelScope.
            loadState.value = LoadState.Loading

            // 获取用户信息
            val userInfo = userRepository.getUserInfoFromLocal()
            // A missing user or shop id becomes "", and that value goes into every query built
            // afterwards.
            shopId = userInfo?.user?.shopId.orEmpty()

            // 查询当前班次
            changeScheduleRepository.getCurrentShiftInfo(shopId).apply {
                // A failed shift lookup marks the page as Error and stops. Past this check the
                // result is a success, so the getOrThrow calls below return the shift.
                if (isFailure) {
                    loadState.value = LoadState.Error
                    return@launch
                }
                // 更新状态
                endOfDayEnabled.value = if (userInfo?.user.permissionEndOfDay() && !getOrThrow().is_all_employees_use_same_shift.orFalse()) {
                    true
                } else {
                    false
                }
                // Missing shift id or staff name becomes "", and a blank id leads to the Empty
                // state below.
                shiftId.value = getOrThrow().shift_id.orEmpty()
                shiftCreator.value = getOrThrow().staff_name.orEmpty()
            }

            // 开启日结逻辑获取班次信息
            if (endOfDayEnabled.value) {
                // A failed shift-list query is ignored, so the previously shown list stays as it
                // was.
                changeScheduleRepository.queryCurrentShift(shopId, true).apply {
                    if (isSuccess) {
                        // Cleared before adding so that a repeated initPage does not duplicate
                        // entries.
                        shiftInfoItems.clear()
                        // 更新状态
                        shiftInfoItems.addAll(getOrThrow()?.items.orEmpty())
                    }
                }
            }

            // Without a shift id no records are queried, and the screen shows Empty instead of
            // Completed.
            if (shiftId.value.isBlank()) {
                loadState.value = LoadState.Empty
                return@launch
            }

            // 加载当前班次的记录
            loadRecords(shiftId.value)

            loadState.value = LoadState.Completed
        }

        viewModelScope.launch {
            // This collector keeps running for the life of viewModelScope and reacts to every
            // matching event.
            AppEventBus.events.collect { event ->
                // 保存补录成功，则刷新记录&切换tab
                if (event.event == "edit_tips_event_save_success") {
                    // Edits are dropped before refreshing, so the refreshed lists show the saved
                    // values. The tab then switches to all records.
                    editedTips.clear()
                    refreshRecords(shiftId.value)
                    selectedTabName.value = "enter_tips_tab_name_all"
                }
            }
        }
    }

    /**
     * 加载当前班次的记录
     */
    fun loadRecords(shiftId: String) {
        // 加载待录入记录
        if (unenteredRecords == null) {
            // Each flow is built only while it is null. Later calls with another shift id do not
            // rebuild it; refreshRecords refills the params instead. The map is cleared and
            // refilled in place, so the instance passed to queryShiftTipsPages stays the same
            // object.
            unenteredQueryParams.clear()
            unenteredQueryParams.putAll(buildQueryParams(shiftId, "unentered"))
            // Both flows receive the same count callback and write the same two tabs. Whichever
            // flow reports last sets the titles, so the count handling stays identical in both.
            unenteredRecords = changeScheduleRepository.queryShiftTipsPages(unenteredQueryParams) { allCount, unenteredCount ->
                tabs["enter_tips_tab_name_all"]!!.apply {
                    // For example, allCount 12 puts "12" into the phone_all_tips string and sets
                    // quantity to 12. The !! holds because both keys are defined when tabs is
                    // built.
                    title.value = StringUtils.getString(R.string.phone_all_tips, allCount.toString())
                    quantity.value = allCount
                }
                tabs["enter_tips_tab_name_un_enter"]!!.apply {
                    title.value = StringUtils.getString(R.string.phone_unentered_tips, unenteredCount.toString())
                    quantity.value = unenteredCount
                }
            }.cachedIn(viewModelScope)
        }
        // 加载全部记录
        if (allRecords == null) {
            allQueryParams.clear()
            allQueryParams.putAll(buildQueryParams(shiftId, null))
            allRecords = changeScheduleRepository.queryShiftTipsPages(allQueryParams) { allCount, unenteredCount ->
                tabs["enter_tips_tab_name_all"]!!.apply {
                    title.value = StringUtils.getString(R.string.phone_all_tips, allCount.toString())
                    quantity.value = allCount
                }
                tabs["enter_tips_tab_name_un_enter"]!!.apply {
                    title.value = StringUtils.getString(R.string.phone_unentered_tips, unenteredCount.toString())
                    quantity.value = unenteredCount
                }
            }.cachedIn(viewModelScope)
        }
        // This Completed state also covers calls made from refreshRecords, not just those from
        // initPage.
        loadState.value = LoadState.Completed
    }

    /**
     * 刷新记录
     */
    fun refreshRecords(shiftId: String) {
        // 刷新待录入记录
        unenteredQueryParams.clear()
        // Params are rebuilt first, so any refresh or new flow below sees the current shift and
        // shopId.
        unenteredQueryParams.putAll(buildQueryParams(shiftId, "unentered"))

        // 刷新全部记录
        allQueryParams.clear()
        // No status is given, so the all-records query carries only shop_id and shift_id.
        allQueryParams.putAll(buildQueryParams(shiftId))

        // Once both flows exist, a reload goes through the UI's paging items. If the UI has not
        // set them yet, the refresh calls do nothing.
        if (unenteredRecords != null && allRecords != null) {
            unenteredRecordsItems?.refresh()
            allRecordsItems?.refresh()
        } else {
            // 加载当前班次的记录
            loadRecords(shiftId)
        }
    }

    /**
     * 提交编辑的补录数据
     */
    fun submitEditedTips() {
        // Copies the current value of every edit into an ArrayList for the preview route. The
        // order follows the map's iteration.
        val tips: ArrayList<EditTipsModel> = ArrayList(editedTips.values.map {
            it.value
        })
        RoutePaths.navigateToSaveEditTipsPreview(tips)
    }

    /**
     * 保存补录数据
     */
    fun saveTips(paymentMethod: String, amount: Long) {
        // Saves one record directly, unlike submitEditedTips. With nothing selected it returns
        // without a request.
        viewModelScope.launch {
            // 选中的记录
            val record = selectedRecord.value ?: return@launch

            // The shop id is read again from local user info here, not taken from the shopId
            // field.
            val userInfo = userRepository.getUserInfoFromLocal()

            // 门店id
            val shopId: String = userInfo?.user?.shopId.orEmpty()

            // payload
            val payload: MutableList<MutableMap<String, Any?>> = mutableListOf(
                hashMapOf(
                    "checkout_record_id" to record.checkout_record_id.orEmpty(),
                    "payment_method" to paymentMethod,
                    "amount" to amount
                )
            )

            // isSuccess and isFailure exclude each other, so exactly one toast is shown.
            val result = changeScheduleRepository.updateEnterTips(shopId, payload)

            // 补录成功
            if (result.isSuccess) {
                // 刷新记录
                refreshRecords(shiftId.value)
                // The refresh uses the shift currently selected, which may differ from the shift
                // the record came from if the user switched meanwhile.
                ToastUtils.showLong(R.string.common_success)
            }

            // 补录失败
            if (result.isFailure) {
                ToastUtils.showLong(R.string.common_fail)
            }
        }
    }

    /**
     * 选择班次
     */
    fun selectShift(shift: ShiftInfoItemModel) {
        // The panel is closed and the shift is switched before the reload. Edits are cleared
        // afterwards because they belong to the previous shift's records.
        shiftPanelVisible.value = false
        shiftId.value = shift.id
        shiftCreator.value = shift.creator.orEmpty()

        refreshRecords(shiftId.value)

        // 清空编辑的补录数据
        editedTips.clear()
    }

    /**
     * 编辑补录数据：未选中记录时对所有未结算的待录入记录生效
     */
    fun editTips(paymentMethod: String, amount: Long) {
        // With no record selected this is a bulk edit. All existing edits are replaced by one
        // entry per loaded unentered item that is not settled; either settled flag excludes the
        // item. A null checkout_record_id on such an item throws here.
        if (getSelectedRecord() == null) {
            editedTips.clear()
            unenteredRecordsItems?.itemSnapshotList?.items?.forEach { item ->
                if (!item.tips_details?.is_settled.orFalse() && !item.is_settled.orFalse()) {
                    editedTips[item.checkout_record_id!!] = mutableStateOf(
                        EditTipsModel(
                            item.checkout_record_id.orEmpty(),
                            paymentMethod,
                            amount,
                            item.checkout_amount ?: 0L,
                            item.checkout_time ?: 0L,
                            item
                        )
                    )
                }
            }
        } else {
            // With a record selected, only that record's edit is written.
            val record = getSelectedRecord()!!
            // An existing entry keeps its MutableState and only gets a new value, so readers of
            // that state see the update. A new key gets a fresh state.
            if (editedTips.containsKey(record.checkout_record_id)) {
                editedTips[record.checkout_record_id]!!.value = EditTipsModel(
                    record.checkout_record_id.orEmpty(),
                    paymentMethod,
                    amount,
                    record.checkout_amount ?: 0L,
                    record.checkout_time ?: 0L,
                    record
                )
            } else {
                editedTips[record.checkout_record_id!!] = mutableStateOf(
                    EditTipsModel(
                        record.checkout_record_id.orEmpty(),
                        paymentMethod,
                        amount,
                        record.checkout_amount ?: 0L,
                        record.checkout_time ?: 0L,
                        record
                    )
                )
            }
        }
        // The selection is cleared after every edit, so the next editTips call without a new
        // selection is a bulk edit again.
        setSelectedRecord(null)
    }

    /**
     * 所有小费记录分页item
     */
    fun setAllRecordsItems(items: LazyPagingItems<RecordsModel>?) {
        // The UI passes in the LazyPagingItems it collected from getAllRecords. refreshRecords
        // refreshes through this reference.
        this.allRecordsItems = items
    }

    /**
     * 选中的小费记录
     */
    fun getSelectedRecord(): RecordsModel? {
        return selectedRecord.value
    }

    /**
     * 设置选中的小费记录
     */
    fun setSelectedRecord(tips: RecordsModel?) {
        this.selectedRecord.value = tips
    }

    /**
     * 待录入小费记录分页item
     */
    fun getUnenteredRecordsItems(): LazyPagingItems<RecordsModel>? {
        return unenteredRecordsItems
    }

    /**
     * 待录入小费记录分页item
     */
    fun setUnenteredRecordsItems(items: LazyPagingItems<RecordsModel>?) {
        // getPendingRecords, editTips and refreshRecords all read the unentered list through the
        // value set here.
        this.unenteredRecordsItems = items
    }

    /**
     * tab名称
     */
    @JvmName("getSelectedTabNameState")
    fun getSelectedTabName(): MutableState<String> {
        // selectedTabName is public, so its property getter already has the JVM name
        // getSelectedTabName. JvmName gives this function a different name to avoid a clash;
        // loadState, editedTips and shiftPanelVisible follow the same rule.
        return selectedTabName
    }

    /**
     * 设置tab名称
     */
    fun setSelectedTabName(tabName: String) {
        this.selectedTabName.value = tabName
    }

    /**
     * 待录入小费数据查询参数
     */
    @JvmName("getUnenteredQueryParamsState")
    fun getUnenteredQueryParams(): MutableMap<String, Any?> {
        // Returns the same map instance that the unentered flow was built with. Changes made to it
        // by refreshRecords show through this reference.
        return unenteredQueryParams
    }

    /**
     * 待录入小费数据
     */
    fun getUnenteredRecords(): Flow<PagingData<RecordsModel>>? {
        return unenteredRecords
    }

    /**
     * 所有小费数据查询参数
     */
    @JvmName("getAllQueryParamsState")
    fun getAllQueryParams(): MutableMap<String, Any?> {
        return allQueryParams
    }

    /**
     * 所有小费数据
     */
    fun getAllRecords(): Flow<PagingData<RecordsModel>>? {
        return allRecords
    }

    /**
     * 界面加载状态
     */
    @JvmName("getLoadStateState")
    fun getLoadState(): MutableState<LoadState> {
        return loadState
    }

    /**
     * tabs
     */
    fun getTabs(): Map<String, EnterTipsTabModel> {
        return tabs
    }

    /**
     * 编辑的补录数据
     */
    @JvmName("getEditedTipsState")
    fun getEditedTips(): SnapshotStateMap<String, MutableState<EditTipsModel>> {
        return editedTips
    }

    /**
     * 编辑的补录数据保存中
     */
    fun getIsProcessing(): MutableState<Boolean> {
        // isProcessing is public too, but its property getter is named isProcessing on the JVM, so
        // this function needs no JvmName.
        return isProcessing
    }

    /**
     * 日结开启
     */
    fun getEndOfDayEnabled(): MutableState<Boolean> {
        return endOfDayEnabled
    }

    /**
     * 班次创建者
     */
    fun getShiftCreator(): MutableState<String> {
        return shiftCreator
    }

    /**
     * 班次id
     */
    fun getShiftId(): MutableState<String> {
        return shiftId
    }

    /**
     * 班次面板
     */
    @JvmName("getShiftPanelVisibleState")
    fun getShiftPanelVisible(): MutableState<Boolean> {
        return shiftPanelVisible
    }

    /**
     * 班次信息
     */
    fun getShiftInfoItems(): SnapshotStateList<ShiftInfoItemModel> {
        return shiftInfoItems
    }

    /**
     * 提交补录数据
     */
    fun getIsSubmitting(): MutableState<Boolean> {
        return isSubmitting
    }

    /**
     * 是否显示补录弹框
     */
    fun getIsEditDialogVisible(): MutableState<Boolean> {
        return isEditDialogVisible
    }

    /**
     * 创建查询参数
     */
    fun buildQueryParams(
        shiftId: String = "",
        status: String? = null
    ) : MutableMap<String, Any?> {
        // shopId is read when this runs. The lazy param maps therefore start with whatever shopId
        // holds at first access, until loadRecords or refreshRecords refills them.
        return mutableMapOf<String, Any?>().apply {
            put("shop_id", shopId)
            put("shift_id", shiftId)
            // Status is added only when non-blank. For example, ("s1", "unentered") gives shop_id,
            // shift_id=s1 and status=unentered, while ("s1", null) or ("s1", " ") gives just the
            // first two keys.
            if (status.isNullOrBlank().not()) {
                put("status", status)
            }
        }
    }


    /**
     * 门店id
     */
    private var shopId: String = ""

    /**
     * 待录入小费数据
     */
    private var unenteredRecords: Flow<PagingData<RecordsModel>>? = null

    /**
     * 待录入小费记录分页item
     */
    private var unenteredRecordsItems: LazyPagingItems<RecordsModel>? = null

    /**
     * 待录入小费数据查询参数
     */
    private val unenteredQueryParams: MutableMap<String, Any?> by lazy { buildQueryParams() }

    /**
     * 所有小费数据
     */
    private var allRecords: Flow<PagingData<RecordsModel>>? = null

    /**
     * 所有小费记录分页item
     */
    private var allRecordsItems: LazyPagingItems<RecordsModel>? = null

    /**
     * 所有小费数据查询参数
     */
    private val allQueryParams: MutableMap<String, Any?> by lazy { buildQueryParams() }

    /**
     * tabs
     */
    private val tabs: Map<String, EnterTipsTabModel> = mapOf(
        "enter_tips_tab_name_un_enter" to EnterTipsTabModel(
            title = mutableStateOf(StringUtils.getString(R.string.phone_unentered_tips, "0")),
            tabName = "enter_tips_tab_name_un_enter",
            quantity = mutableStateOf(0)
        ),
        "enter_tips_tab_name_all" to EnterTipsTabModel(
            title = mutableStateOf(StringUtils.getString(R.string.phone_all_tips, "0")),
            tabName = "enter_tips_tab_name_all",
            quantity = mutableStateOf(0)
        )
    )

    /**
     * 选中的tab
     */
    val selectedTabName = mutableStateOf("enter_tips_tab_name_un_enter")

    /**
     * 加载状态
     */
    var loadState = mutableStateOf(LoadState.NoLoading)

    /**
     * 选中的记录
     */
    private val selectedRecord = mutableStateOf<RecordsModel?>(null)

    /**
     * 编辑的补录数据
     */
    val editedTips: SnapshotStateMap<String, MutableState<EditTipsModel>> = mutableStateMapOf()

    /**
     * 编辑的补录数据保存中
     */
    val isProcessing = mutableStateOf(false)

    /**
     * 日结是否开启
     */
    private val endOfDayEnabled = mutableStateOf(false)

    /**
     * 班次信息是否展示
     */
    val shiftPanelVisible = mutableStateOf(false)

    /**
     * 班次信息数组
     */
    private val shiftInfoItems = mutableStateListOf<ShiftInfoItemModel>()

    /**
     * 班次创建人
     */
    private val shiftCreator = mutableStateOf("")

    /**
     * 当前选中班次id
     */
    private val shiftId = mutableStateOf("")

    /**
     * 提交补录数据
     */
    private val isSubmitting = mutableStateOf(false)

    /**
     * 是否展示补录金额界面
     */
    private val isEditDialogVisible = mutableStateOf(false)
}
