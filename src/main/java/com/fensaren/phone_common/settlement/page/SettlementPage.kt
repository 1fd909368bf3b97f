/*
 * Composables for batch settlement pages, one for a PAX terminal and one for a DeJaVoo terminal,
 * plus a shared confirm dialog. Each page lists the unsettled card payments from its view model,
 * shows the last status message, and shows an end-batch button. Each dialog is driven by a
 * MutableState<Boolean> owned by the view model. Setting the flag to true shows the dialog, and
 * dismissing or cancelling sets it back to false. Confirming runs the caller's action, which
 * decides whether to clear the flag.
 */
package com.fensaren.phone_common.settlement.page

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.R
import com.fensaren.phone_common.settlement.view_model.DeJaVooSettlementViewModel
import com.fensaren.phone_common.settlement.view_model.SettlementViewModel
import kotlinx.coroutines.launch

/** Batch settlement through the PAX terminal: its unsettled card payments and the end-batch button. */
@Composable
fun SettlementPage() {
    val viewModel = viewModel<SettlementViewModel>()
    // The composition's context must be an Activity; the settle calls below get it.
    val activity = LocalContext.current as Activity
    // Tied to the composition, so a settle launched here is cancelled if the page leaves it.
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.end_batch_settlement), Modifier.weight(1f))
            CommonMoreText(viewModel)
        }
        // Falls back to the serial number when the device name is empty.
        Text(viewModel.deviceName.value.ifEmpty { viewModel.serialNumber.value })
        // SettlementItemsLambda yields an extension on the list scope, applied here to add the
        // rows.
        LazyColumn(Modifier.weight(1f)) { SettlementItemsLambda(viewModel)(this) }
        if (viewModel.statusMessage.value.isNotEmpty()) Text(viewModel.statusMessage.value)
        EndBatchSettlementButton(viewModel, activity)
    }
    // Confirm does not clear the flag itself and hands the work to resetConfirmAndSettle in the
    // page's scope.
    SettlementConfirmDialog(viewModel.confirmDialogVisible, viewModel.confirmCount.value.toString()) {
        scope.launch { resetConfirmAndSettle(viewModel, activity) }
    }
    SettlementConfirmDialog(viewModel.emptyDialogVisible, stringResource(R.string.settlement_no_transaction)) {
        scope.launch { resetEmptyAndSettle(viewModel, activity) }
    }
    // This dialog only informs; confirm just closes it.
    SettlementConfirmDialog(viewModel.pendingDialogVisible, stringResource(R.string.settlement_bar_tab_order_not_closed)) {
        viewModel.pendingDialogVisible.value = false
    }
}

/** Batch settlement when the terminal is a DeJaVoo one. */
@Composable
fun DeJaVooSettlementPage() {
    val viewModel = viewModel<DeJaVooSettlementViewModel>()
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.end_batch_settlement), Modifier.weight(1f))
            DeJaVooAppBarMoreContent(viewModel)
        }
        LazyColumn(Modifier.weight(1f)) { DeJaVooSettlementTransactionItems(viewModel)(this) }
        if (viewModel.statusMessage.value.isNotEmpty()) Text(viewModel.statusMessage.value)
        DeJaVooEndBatchButtonContent(viewModel)
    }
    // The count shown is the size of the unsettled list; endBatch hides this dialog itself before
    // settling.
    SettlementConfirmDialog(viewModel.showEndBatchDialog, viewModel.unsettledTransactions.size.toString()) {
        viewModel.endBatch(false)
    }
    // The showMoreMenu flag serves as the forced-batch confirmation; it is cleared before
    // endBatch(true) is called.
    SettlementConfirmDialog(viewModel.showMoreMenu, stringResource(R.string.settlement_force_batch_title)) {
        viewModel.showMoreMenu.value = false
        viewModel.endBatch(true)
    }
}

@Composable
private fun SettlementConfirmDialog(visible: MutableState<Boolean>, text: String, onConfirm: () -> Unit) {
    // Draws nothing while the flag is false.
    if (!visible.value) return
    AlertDialog(
        onDismissRequest = { visible.value = false },
        text = { Text(text) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(stringResource(R.string.common_confirm)) } },
        dismissButton = { TextButton(onClick = { visible.value = false }) { Text(stringResource(R.string.common_cancel)) } },
    )
}
