/*
 * Hosts the temporary charge screen inside a bottom-sheet helper: ChargeSheet is the sheet
 * content, and the page body is a scaffold with a top bar, an add button and the charge list.
 * Every part shares the view model obtained here and receives the sheet state and scope, so each
 * can open or close the sheet.
 */
package app.checkout.temporarycharge

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_checkout.temporary_price.view_model.TemporaryChargeViewModel
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import theme.AppColors

/**
 * The charges of the order, a button to add one and the entry sheet; leaving hands the charges
 * back to checkout.
 */
@Composable
fun TemporaryChargePage() {
    val model: TemporaryChargeViewModel = viewModel()
    // The cast throws if the composition's context is not an Activity.
    val activity = LocalContext.current as Activity
    BackHandler(onBack = FinishWithChargesAction(activity, model))
    BottomSheetHelper(
        sheetContent = { state, scope -> ChargeSheetLambdas.composableLambda(state, scope) },
        content = { state, scope ->
            Scaffold(
                topBar = { TopBarContent(activity, model)() },
                bottomBar = { AddChargeButton(model, scope, state)() },
                backgroundColor = AppColors.background(),
                content = { TemporaryChargeListContent(model, scope, state)(it) }
            )
        }
    )
}
