/*
 * Starts the tip update in viewModelScope when invoked, so the work is cancelled if the view model
 * is cleared.
 */
package com.fensaren.phone_checkout.checkout.view_model

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal class DeJaVooTipsLauncher(private val model: CheckoutViewModel, private val updatedTips: Long) :
    () -> Unit {
    override fun invoke() {
        model.viewModelScope.launch {
            deJaVooTipsCoroutine(model, updatedTips)
        }
    }

}
