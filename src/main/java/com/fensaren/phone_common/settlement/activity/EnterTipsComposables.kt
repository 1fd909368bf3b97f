/*
 * Builds the enter-tips screen: a top bar, the page body, and a modal bottom sheet for keying in a
 * tip. The view model's selected record fills the sheet's starting values. A tap on a payment in
 * the body sets that record and expands the sheet, and the sheet's cancel and confirm actions act
 * on the same sheet state and coroutine scope.
 */
package com.fensaren.phone_common.settlement.activity

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import app.tips.AddTipsBottomSheet
import com.fensaren.phone_common.R
import com.fensaren.phone_common.settlement.page.EnterTipsBodyContent
import com.fensaren.phone_common.settlement.page.EnterTipsEntryContent
import com.fensaren.phone_common.settlement.page.HideBottomSheetAction
import com.fensaren.phone_common.settlement.page.PaymentMethodSelectAction
import com.fensaren.phone_common.settlement.view_model.EnterTipsViewModel
import theme.AppColors

/** The enter-tips page: its bar, its body, and the sheet in which a tip is keyed in. */
internal object EnterTipsComposables {
    /**
     * Hands out the page as a composable lambda for a host that takes one.
     */
    fun getContent(): @Composable () -> Unit = { EnterTipsPage() }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun EnterTipsPage() {
    val viewModel = viewModel<EnterTipsViewModel>()
    // With skipHalfExpanded the sheet moves straight between hidden and fully expanded.
    val state = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden, skipHalfExpanded = true)
    val scope = rememberCoroutineScope()
    // Keyed on the view model, so the same entry object is kept across recompositions and rebuilt
    // only when the view model changes.
    val entry = remember(viewModel) { EnterTipsEntryContent(viewModel) }
    // Rebuilt only when the view model, sheet state or scope changes, so the body's actions keep
    // the current sheet.
    val body = remember(viewModel, state, scope) { EnterTipsBodyContent(viewModel, state, scope) }
    // A null record, as set by the fill-all button, opens the sheet with an empty tip type, no
    // input text, a zero tip and Long.MAX_VALUE as the limit, so the amount has no cap.
    val record = viewModel.getSelectedRecord()
    ModalBottomSheetLayout(sheetState = state, sheetContent = {
        AddTipsBottomSheet(
            title = stringResource(R.string.end_tips_entry),
            sheetState = state,
            initTipsType = record?.tips_details?.payment_method.orEmpty(),
            initInputText = record?.payment_method,
            initTipAmount = record?.tips_details?.amount ?: 0L,
            amountLimit = record?.checkout_amount ?: Long.MAX_VALUE,
            cancel = HideBottomSheetAction(scope, state),
            confirm = PaymentMethodSelectAction(viewModel, scope, state),
        )
    }) {
        // The body receives the Scaffold's inner padding.
        Scaffold(topBar = { entry() }, backgroundColor = AppColors.background()) { body.renderContent(it) }
    }
}
