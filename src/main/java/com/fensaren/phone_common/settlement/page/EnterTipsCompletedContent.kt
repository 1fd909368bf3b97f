/*
 * Composables for the enter-tips page once it has loaded, for a failed load, and for one payment
 * row. The loaded page collects the view model's two paged record lists, unentered and all, and
 * hands the collected items back to the view model. It draws the shift selector, the tabs, and the
 * list of the chosen tab. Opening a payment or the fill-all button first stores the selected
 * record in the view model and then expands the sheet that EnterTipsComposables shows. The view
 * model's isProcessing flag shows the confirm dialog that submits the edited tips.
 */
package com.fensaren.phone_common.settlement.page

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import app.format.MoneyFormatter
import app.format.TimezoneDateManager
import com.fensaren.phone_common.R
import com.fensaren.phone_common.settlement.view_model.EnterTipsViewModel
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.EmptyState
import com.fensaren.phone_common.ui.view.StateTipsDialog
import com.fensaren.phone_common.ui.view.StateTipsDialogType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import theme.AppColors
import theme.AppTypography

/**
 * The loaded enter-tips page: the shift (switchable when end of day is on), the not-entered and
 * all tabs with their payments, and the button that gives every listed payment the same tip. A tap
 * on a payment opens the tips sheet for it.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun EnterTipsCompletedContent(state: ModalBottomSheetState, scope: CoroutineScope) {
    val viewModel = viewModel<EnterTipsViewModel>()
    // Null when the view model has no flow for the list; the rest of this function treats null as
    // no items.
    val unentered = viewModel.getUnenteredRecords()?.collectAsLazyPagingItems()
    val all = viewModel.getAllRecords()?.collectAsLazyPagingItems()
    // Passed to the view model on every recomposition, so it holds the same items that the lists
    // show.
    viewModel.setUnenteredRecordsItems(unentered)
    viewModel.setAllRecordsItems(all)
    // The order of the map's keys fixes each tab's index.
    val tabNames = viewModel.getTabs().keys.toList()
    // The record is stored before the sheet expands, so the sheet opens with that record's values.
    // A null record means every listed payment. The trailing Unit makes the lambda return Unit
    // instead of the launched Job.
    val openSheet = { record: com.fensaren.data.change_schedule.model.RecordsModel? ->
        viewModel.setSelectedRecord(record)
        scope.launch { expandSheetCoroutine(state) }
        Unit
    }
    Column(Modifier.fillMaxSize()) {
        // A tap opens the shift dropdown only while end of day is enabled; otherwise the row is
        // inert.
        Row(Modifier.fillMaxWidth().clickable(enabled = viewModel.getEndOfDayEnabled().value) { viewModel.shiftPanelVisible.value = true }.padding(16.dp)) {
            Text(stringResource(R.string.enter_tips_shift, viewModel.getShiftCreator().value), style = AppTypography.body())
            DropdownMenu(expanded = viewModel.shiftPanelVisible.value, onDismissRequest = ClearDialogFlagAction(viewModel)) {
                viewModel.getShiftInfoItems().forEach { shift ->
                    DropdownMenuItem(onClick = SelectShiftInfoAction(viewModel, shift)) {
                        // A shift with no start time shows time 0 formatted.
                        Text("${shift.creator.orEmpty()}  ${TimezoneDateManager.formatMillis(shift.start_time ?: 0L, "MM-dd HH:mm")}")
                    }
                }
            }
        }
        // indexOf gives -1 when the selected name is not a tab key; coerceAtLeast(0) then
        // highlights the first tab.
        TabRow(selectedTabIndex = tabNames.indexOf(viewModel.selectedTabName.value).coerceAtLeast(0), backgroundColor = AppColors.background()) {
            tabNames.forEachIndexed { index, name ->
                Tab(selected = viewModel.selectedTabName.value == name, onClick = SelectTipsItemAction(viewModel, tabNames, index),
                    text = { Text(viewModel.getTabs()[name]!!.title.value) })
            }
        }
        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(1.dp)) {
            // Only the exact key "enter_tips_tab_name_all" shows the all list; any other selected
            // name shows the unentered list.
            if (viewModel.selectedTabName.value == "enter_tips_tab_name_all") AllTipsListBuilder(all, openSheet).addItems(this)
            else UnEnterTipsListBuilder(unentered, viewModel, openSheet).addItems(this)
        }
        if (viewModel.selectedTabName.value != "enter_tips_tab_name_all") {
            // Enabled only when at least one unentered item is loaded; a null list counts as 0,
            // which disables the button.
            ActionButton(Modifier.fillMaxWidth().padding(16.dp), text = stringResource(R.string.enter_tips_fill_all),
                enabled = (unentered?.itemCount ?: 0) > 0) { openSheet(null) }
        }
    }
    // The flag is cleared on both confirm and dismiss, so the dialog closes either way; only
    // confirm submits.
    if (viewModel.isProcessing.value) {
        StateTipsDialog(StateTipsDialogType.Warning, stringResource(R.string.enter_tips_save_confirm), cancelText = stringResource(R.string.common_cancel),
            confirmText = stringResource(R.string.common_confirm), onDismiss = { viewModel.isProcessing.value = false }) {
            viewModel.isProcessing.value = false
            viewModel.submitEditedTips()
        }
    }
}

/** Shown when the shift or its payments could not be loaded. */
@Composable
fun EnterTipsLoadFailedContent() {
    // Padded from the top so the message sits below the page's upper area.
    EmptyState(Modifier.fillMaxSize().padding(top = 100.dp), stringResource(R.string.common_network_error_tips))
}

/** One card payment of the shift with its tip; only an unsettled payment ([isVisible]) can be tapped. */
@Composable
fun EnterTipsOrderItem(
    paymentMethod: String,
    transactionAmount: Long,
    transactionTime: Long,
    tips: Long?,
    isEntered: Boolean,
    isVisible: Boolean,
    tableNumber: String?,
    orderNumber: String?,
    onClick: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().background(AppColors.surface()).clickable(enabled = isVisible, onClick = onClick).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(paymentMethod, style = AppTypography.itemName())
            // A missing table or order number shows as an empty string.
            Text(stringResource(R.string.enter_tips_table_order, tableNumber.orEmpty(), orderNumber.orEmpty()), style = AppTypography.caption())
            Text(TimezoneDateManager.formatMillis(transactionTime, "yyyy-MM-dd HH:mm"), style = AppTypography.caption())
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(MoneyFormatter.formatWithSymbol(transactionAmount), style = AppTypography.body())
            // The tip line appears whenever tips is non-null, a zero tip included; null hides it.
            tips?.let { Text(stringResource(R.string.enter_tips_tips_amount, MoneyFormatter.formatWithSymbol(it)), style = AppTypography.caption().copy(color = AppColors.accent())) }
            if (isEntered) Text(stringResource(R.string.enter_tips_entered), style = AppTypography.caption())
        }
    }
}
