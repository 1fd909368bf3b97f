/*
 * Hosts the transaction settlement screen, reached by its ARouter path, and chooses one of two
 * Compose pages at runtime. The DeJaVoo view model first observes the activity lifecycle, then a
 * single check reports whether the DeJaVoo page applies. Until that result arrives, a full-screen
 * loading indicator shows. Once it arrives, the matching page is composed and only that page's
 * view model runs initPage.
 */
package com.fensaren.phone_common.settlement.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_common.settlement.page.DeJaVooSettlementPage
import com.fensaren.phone_common.settlement.page.SettlementPage
import com.fensaren.phone_common.settlement.view_model.DeJaVooSettlementViewModel
import com.fensaren.phone_common.settlement.view_model.SettlementViewModel
import com.fensaren.phone_common.ui.view.LoadingIndicator
import dagger.hilt.android.AndroidEntryPoint

@Route(path = "/settlement/transaction_settlement")
@AndroidEntryPoint
internal class SettlementActivity : Hilt_SettlementActivity() {

    private val settlementViewModel: SettlementViewModel by viewModels()
    private val deJaVooViewModel: DeJaVooSettlementViewModel by viewModels()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Added before setContent, so the view model receives lifecycle events from this creation
        // onward.
        lifecycle.addObserver(deJaVooViewModel)
        setContent {
            // Stays null until the check reports which page to show
            val isDeJavoo = remember { mutableStateOf<Boolean?>(null) }
            // Keyed on Unit, so the check starts once when content first composes, not again on
            // later recompositions.
            LaunchedEffect(Unit) {
                deJaVooViewModel.checkDeJaVoo(context = this@SettlementActivity, onResult = {
                    isDeJavoo.value = it
                })
            }
            // Setting isDeJavoo recomposes into one branch, replacing the loading indicator.
            when (isDeJavoo.value) {
                true -> {
                    DeJaVooSettlementPage()
                    // Runs initPage once when this branch enters composition, so recomposing the
                    // page does not reload it.
                    LaunchedEffect(Unit) {
                        deJaVooViewModel.initPage()
                    }
                }

                false -> {
                    SettlementPage()
                    LaunchedEffect(Unit) {
                        settlementViewModel.initPage()
                    }
                }

                null -> LoadingIndicator(modifier = Modifier.fillMaxSize())
            }
        }
    }


}
