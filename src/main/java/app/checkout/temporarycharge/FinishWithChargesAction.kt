/*
 * Ends the screen by returning the selected charges as the Activity result, wrapped in
 * AdditionalCharges under the extra key temporary_charge.
 */
package app.checkout.temporarycharge

import android.app.Activity
import android.content.Intent

import com.fensaren.phone_checkout.temporary_price.model.AdditionalCharges
import com.fensaren.phone_checkout.temporary_price.view_model.TemporaryChargeViewModel

class FinishWithChargesAction(
  private val activity: Activity,
  private val model: TemporaryChargeViewModel
) : () -> Unit {
  override fun invoke() {
    activity.setResult(
      Activity.RESULT_OK,
      Intent().putExtra(
        "temporary_charge",
        AdditionalCharges(
          model.selectedCharges().values.toList()
        )
      )
    )
    activity.finish()
  }
}
