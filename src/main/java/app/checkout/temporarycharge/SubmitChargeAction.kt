/*
 * Validates the typed amount and reason, then records a temporary charge through the view model.
 * MoneyFormatter parses the amount text. When validation fails, a short toast explains why and the
 * sheet stays open. On success, it passes the current selection, reason, remark and amount along.
 */
package app.checkout.temporarycharge

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.temporary_price.view_model.TemporaryChargeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.format.MoneyFormatter

class SubmitChargeAction(
    private val scope: CoroutineScope,
    private val model: TemporaryChargeViewModel,
    private val amountState: MutableState<String>,
    private val reasonState: MutableState<String>,
    private val sheetState: ModalBottomSheetState,
    private val remarkState: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        val amount = MoneyFormatter.parseAmount(amountState.value)
        // A positive amount and a non-blank reason are required.
        if (amount <= 0 || reasonState.value.isBlank()) {
            ToastUtils.showShort(
                if (amount <= 0) R.string.temporary_charge_input_amount_tip else R.string.temporary_charge_reason_tip
            )
            return
        }
        // The hide runs asynchronously, so the charge is added without waiting for the sheet to
        // close; the remark is passed without any check.
        scope.launch { sheetState.hide() }
        model.addTemporaryCharge(
            model.currentSelection(),
            reasonState.value,
            remarkState.value,
            amount
        )
    }
}
