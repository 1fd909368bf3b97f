/*
 * Renders the dishes card with who placed the order and when, inside a lazy list item.
 */
package app.historyonlineorderdetail.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.order.model.OnlineOrderDetailModel
import ordersummary.DishesCard

class DishesSection(private val model: OnlineOrderDetailModel) {
    @Composable
    fun LazyItemScope.Content() {
        DishesCard(
            orderBy = model.order_by,
            orderAt = model.times.orderAt,
            dishesItems = model.dishes_item_info?.items,
        )
    }
}
