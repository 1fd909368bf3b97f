/*
 * Draws the screen's top bar with its title and sets FinishWithChargesAction as the back action.
 * Leaving by back therefore returns RESULT_OK with the currently selected charges rather than
 * cancelling.
 */
package app.checkout.temporarycharge

import android.app.Activity

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.temporary_price.view_model.TemporaryChargeViewModel
import com.fensaren.phone_common.ui.view.AppTopBar

class TopBarContent(private val activity: Activity, private val model: TemporaryChargeViewModel) {
  @Composable
  operator fun invoke() {
    AppTopBar(
      title = stringResource(R.string.temporary_charge_title),
      onBack = FinishWithChargesAction(activity, model)
    )
  }
}
