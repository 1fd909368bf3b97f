/*
 * Shows the order's remark, meal number and urge flag in a remark card.
 */
package app.historyonlineorderdetail.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.order.model.OnlineOrderDetailModel
import orderinfo.RemarkCard

class RemarkSection(private val model: OnlineOrderDetailModel) {
    @Composable
    fun LazyItemScope.Content() {
        // A null is_urge counts as not urged.
        RemarkCard("", model.remark, model.meal_number, model.is_urge == true)
    }
}
