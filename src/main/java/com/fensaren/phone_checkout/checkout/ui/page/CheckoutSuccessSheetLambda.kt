/*
 * Builds the innermost bottom-sheet layer of the checkout success screen, with
 * CheckoutSuccessSheetContent in the sheet and SuccessContentScaffold in the main area. The
 * checkoutState and checkoutScope given to invoke reach only the sheet content, so it can drive
 * the enclosing checkout sheet. The tips state, tips scope, onDismiss, scope and sheetState fields
 * pass unchanged to the scaffold, and splitLauncher goes to both parts.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import android.app.Activity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_checkout.split_order.model.SplitOrderResultModel
import com.fensaren.phone_checkout.temporary_price.model.AdditionalCharges
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import kotlinx.coroutines.CoroutineScope

/**
 * Holds references only and keeps no state of its own.
 */
internal class CheckoutSuccessSheetLambda(
    private val viewModel: CheckoutViewModel,
    private val chargesLauncher: ManagedActivityResultLauncher<AdditionalCharges, AdditionalCharges?>,
    private val activity: Activity,
    private val splitLauncher: ManagedActivityResultLauncher<String, SplitOrderResultModel?>,
    private val tipsState: ModalBottomSheetState,
    private val tipsScope: CoroutineScope,
    private val onDismiss: () -> Unit,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
) {
    /**
     * Both arguments come from the enclosing helper, as CheckoutSuccessTipsLambda passes them.
     */
    @Composable
    operator fun invoke(
        checkoutState: ModalBottomSheetState,
        checkoutScope: CoroutineScope,
    ) {
        // The state and scope each lambda receives belong to this new sheet, not to checkoutState.
        BottomSheetHelper(
            sheetContent = { contentState, contentScope ->
                CheckoutSuccessSheetContent(
                    viewModel,
                    chargesLauncher,
                    checkoutScope,
                    checkoutState,
                    activity,
                    splitLauncher
                )
                    .content(contentState, contentScope)
            },
            content = { scaffoldState, scaffoldScope ->
                SuccessContentScaffold(
                    viewModel, tipsState, tipsScope, onDismiss, scope, sheetState, splitLauncher
                )
                    .drawScaffold(scaffoldState, scaffoldScope)
            }
        )
    }
}
