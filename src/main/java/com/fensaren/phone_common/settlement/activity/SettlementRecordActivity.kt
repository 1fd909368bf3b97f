/*
 * Entry screen for the settlement record list, reached through its route path. It hooks the view
 * model to the activity lifecycle, shows a full-screen loading indicator until loadRecordState
 * returns, then shows the record page.
 */
package com.fensaren.phone_common.settlement.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_common.settlement.page.SettlementRecordPage
import com.fensaren.phone_common.settlement.view_model.SettlementRecordViewModel
import com.fensaren.phone_common.ui.view.LoadingIndicator
import dagger.hilt.android.AndroidEntryPoint

@Route(path = "/settlement/path_settlement_record_list")
@AndroidEntryPoint
class SettlementRecordActivity : Hilt_SettlementRecordActivity() {
    val viewModel by viewModels<SettlementRecordViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before setContent, so the view model gets the activity's lifecycle events
        // from creation onward.
        lifecycle.addObserver(viewModel)
        setContent {
            // Stays null until the record state has been loaded
            var loadState by remember { mutableStateOf<Boolean?>(null) }
            // Keyed on Unit, the load runs once when this content enters composition, not on each
            // recomposition.
            LaunchedEffect(Unit) {
                loadState = viewModel.loadRecordState(this@SettlementRecordActivity)
            }

            // Only null keeps the loader up: a true or a false result both show the page, and a
            // null result leaves the indicator showing.
            if (loadState == null) {
                LoadingIndicator(modifier = Modifier.fillMaxSize())
            } else {
                SettlementRecordPage()
            }
        }
    }
}
