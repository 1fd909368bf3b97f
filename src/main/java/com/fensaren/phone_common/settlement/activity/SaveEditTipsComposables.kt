/*
 * Shows the edited tips of each payment in a list below a bar, with a confirm button that hands
 * the host activity to the view model to save them. The view model's editTips supplies the rows.
 */
package com.fensaren.phone_common.settlement.activity

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.R
import com.fensaren.phone_common.settlement.page.SaveEditTipsPreviewLambda
import com.fensaren.phone_common.settlement.view_model.SaveEditTipsPreviewViewModel
import com.fensaren.phone_common.ui.view.ActionButton

/** The edited tips, payment by payment, and the button that saves them all. */
internal object SaveEditTipsComposables {
    /**
     * Built once and stored, so every call to getContent returns the same lambda.
     */
    private val content: @Composable () -> Unit = {
        val viewModel = viewModel<SaveEditTipsPreviewViewModel>()
        val activity = LocalContext.current as Activity
        Column(Modifier.fillMaxSize()) {
            // Drawn above the list.
            SaveEditTipsPreviewLambda.saveEditTipsPreviewLambda()
            // Weight 1 lets the list take the space the button leaves, keeping the button at the
            // bottom.
            LazyColumn(Modifier.weight(1f)) {
                items(viewModel.editTips) { tips ->
                    Row(Modifier.fillMaxWidth().padding(16.dp)) {
                        // The payment method and the checkout amount share the left side; the tip
                        // amount is right-aligned.
                        Text("${tips.paymentMethod}  ${tips.checkoutAmount}", Modifier.weight(1f))
                        Text(tips.amount.toString())
                    }
                }
            }
            ActionButton(modifier = Modifier.fillMaxWidth().padding(16.dp), text = stringResource(R.string.common_confirm)) {
                // The composition's context must be an Activity, or the cast above throws before
                // anything is shown.
                viewModel.confirmSave(activity)
            }
        }
    }

    fun getContent(): @Composable () -> Unit = content
}
