/*
 * Exposes ChargeSheet as a stored composable function value taking a bottom sheet state and
 * coroutine scope.
 */
package app.checkout.temporarycharge

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope

/**
 * Lambda function definitions.
 */
object ChargeSheetLambdas {
    /**
     * Forwards both arguments unchanged, in the same order, to ChargeSheet.
     */
    val composableLambda: @Composable (ModalBottomSheetState, CoroutineScope) -> Unit = { chargeState, chargeScope ->
        ChargeSheet(chargeState, chargeScope)
    }
}
