package com.fensaren.phone_checkout.checkout.ui.page

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import com.fensaren.phone_checkout.checkout.ui.view.CheckoutSheetDialog
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SheetContentComposable(
    private val model: CheckoutViewModel,
    private val onDismiss: () -> Unit,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState
) {
    @Composable
    fun content(){
        // onConfirm opens or closes the action menu in the injected scope rather than in
        // composition. Dismissal is passed through unchanged.
        CheckoutSheetDialog(
            checkoutViewModel = model,
            onConfirm = { scope.launch { BottomSheetHelper.toggle(sheetState) } },
            onDismiss = onDismiss
        )
    }
}
