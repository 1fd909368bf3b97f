/*
 * Holds shared composable lambdas for the online order detail screen: an empty header and a pager
 * page builder.
 */
package app.order.compose

import androidx.compose.runtime.Composable
import com.google.accompanist.pager.PagerScope

internal object OnlineOrderDetailSingletons {

    val headerLambda: @Composable () -> Unit = {
    }

    val pageContentLambda: @Composable PagerScope.(Int) -> Unit = { position ->
        when (position) {
            0 -> OnlineOrderSummaryPage()
            1 -> OnlineOrderCustomerPage()
        }
    }
}
