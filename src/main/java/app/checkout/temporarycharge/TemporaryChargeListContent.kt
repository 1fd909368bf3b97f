/*
 * Composable entry point that draws the charge reason list as a full-size LazyColumn. It passes
 * the padding it receives on as content padding, and a builder supplies the items.
 */
package app.checkout.temporarycharge

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.fensaren.phone_checkout.temporary_price.view_model.TemporaryChargeViewModel
import kotlinx.coroutines.CoroutineScope

class TemporaryChargeListContent(
    private val model: TemporaryChargeViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState
) {

    @Composable
    operator fun invoke(p1: PaddingValues) = content(p1)

    @Composable
    private fun content(contentPadding: PaddingValues) {
        // A new TemporaryChargeListBuilder is made on every composition of this content, and it
        // reads the reason list only when LazyColumn runs it.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = contentPadding,
            content = TemporaryChargeListBuilder(model, scope, state)
        )
    }
}
