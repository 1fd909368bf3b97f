/*
 * Adds the middle sheet layer, which shows CheckoutSheetContent in its own sheet and renders
 * CheckoutSuccessSheetLambda as the main area. The helper's content state and scope become that
 * lambda's checkoutState and checkoutScope, so the success layer can open or close this sheet. The
 * tipsState and tipsScope given to invoke go into its constructor, for use by the scaffold.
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
 * Holds the same dependencies as CheckoutSuccessSheetLambda, minus the tips state and scope, which
 * arrive with each invoke call.
 */
internal class CheckoutSuccessTipsLambda(
    private val viewModel: CheckoutViewModel,
    private val chargesLauncher: ManagedActivityResultLauncher<AdditionalCharges, AdditionalCharges?>,
    private val activity: Activity,
    private val splitLauncher: ManagedActivityResultLauncher<String, SplitOrderResultModel?>,
    private val onDismiss: () -> Unit,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
) {
    /**
     * A new CheckoutSuccessSheetLambda is built each time the content lambda runs, holding only
     * references.
     */
    @Composable
    operator fun invoke(
        tipsState: ModalBottomSheetState,
        tipsScope: CoroutineScope,
    ) {
        // The nested sheet hands its own state and scope to both contents.
        BottomSheetHelper(
            sheetContent = { contentState, contentScope ->
                CheckoutSheetContent(viewModel)
                    .checkoutSheetContent(contentState, contentScope)
            },
            content = { checkoutState, checkoutScope ->
                CheckoutSuccessSheetLambda(
                    viewModel, chargesLauncher, activity, splitLauncher,
                    tipsState, tipsScope, onDismiss, scope, sheetState
                )
                    .invoke(checkoutState, checkoutScope)
            }
        )
    }
}
