/*
 * Picks the tips screen body from the view model's current load state. NoLoading draws nothing,
 * Loading shows a loading indicator that fills the available space, and Completed hands the sheet
 * state and coroutine scope held by this class to the completed content. Any other value falls
 * through to the failure content.
 */
package com.fensaren.phone_common.settlement.page

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.settlement.view_model.EnterTipsViewModel
import com.fensaren.phone_common.ui.view.LoadingIndicator
import kotlinx.coroutines.CoroutineScope

class EnterTipsBodyContent constructor(
    private val viewModel: EnterTipsViewModel,
    private val state: ModalBottomSheetState,
    private val scope: CoroutineScope
) {

    /**
     * The paddingValues argument is accepted but not applied to any of the branches below.
     */
    @Composable
    fun renderContent(paddingValues: PaddingValues) {
        when(viewModel.loadState.value){
            LoadState.NoLoading ->{

            }
            LoadState.Loading ->{
                LoadingIndicator(Modifier.fillMaxSize())
            }
            LoadState.Completed -> {
                EnterTipsCompletedContent(state, scope)
            }
            else ->{
                EnterTipsLoadFailedContent()
            }
        }
    }
}
