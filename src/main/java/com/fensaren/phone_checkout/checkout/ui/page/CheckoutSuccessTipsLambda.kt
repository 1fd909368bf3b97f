package com.fensaren.phone_checkout.checkout.ui.page

import android.app.Activity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_checkout.split_order.model.SplitOrderResultModel
import com.fensaren.phone_checkout.temporary_price.model.AdditionalCharges
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import kotlinx.coroutines.CoroutineScope

/**
 * Tips-level sheet. Its own state and scope reach the inner success sheet as tipsState and
 * tipsScope, so deeper content can drive this sheet. The outer scope, sheetState, index and
 * onDismiss are forwarded untouched.
 */
internal class CheckoutSuccessTipsLambda(
    private val viewModel: CheckoutViewModel,
    private val chargesLauncher: ManagedActivityResultLauncher<AdditionalCharges, AdditionalCharges?>,
    private val activity: Activity,
    private val splitLauncher: ManagedActivityResultLauncher<String, SplitOrderResultModel?>,
    private val onDismiss: () -> Unit,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
    private val index: Int
) : @Composable (ModalBottomSheetState, CoroutineScope, Composer, Int) -> Unit {
    /**
     * Composer and changed flags arrive explicitly because the composable function type is
     * implemented by hand. Each child gets its own values from showSheet.
     */
    @Composable
    override fun invoke(
        tipsState: ModalBottomSheetState,
        tipsScope: CoroutineScope,
        composer: Composer,
        changed: Int
    ) {
        // The nested sheet hands its own state and scope to both contents.
        BottomSheetHelper(
            content = { contentState, contentScope, contentComposer, contentChanged ->
                CheckoutSheetContent(viewModel)
                    .checkoutSheetContent(contentState, contentScope, contentComposer, contentChanged)
            },
            sheetContent = { checkoutState, checkoutScope, checkoutComposer, checkoutChanged ->
                CheckoutSuccessSheetLambda(
                    viewModel, chargesLauncher, activity, splitLauncher,
                    tipsState, tipsScope, onDismiss, scope, sheetState, index
                )
                    .invoke(checkoutState, checkoutScope, checkoutComposer, checkoutChanged)
            }
        )
    }
}
