/*
 * Draws one online order's dish card: a header with who ordered and when, a divider, then one row
 * per dish with its name and quantity, optional option and note lines under it, and its total on
 * the right. A null orderBy or a null dish list is drawn as empty, so the header and divider still
 * show with no dish rows.
 */
package ordersummary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.format.MoneyFormatter
import app.format.TimezoneDateManager
import com.fensaren.data.delivery.common.model.DishesItemInfoItemModel
import com.fensaren.data.delivery.common.model.ext.getsSpecOptionsName
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/** The dishes of an online order: who ordered and when, then each dish with its options, note and total. */
@Composable
fun DishesCard(orderBy: String?, orderAt: Long, dishesItems: List<DishesItemInfoItemModel>?) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .background(AppColors.surface(), AppShapes.card())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth()) {
            // weight(1f) gives the name all the width the time does not need, which keeps the time
            // pushed to the right edge.
            Text(text = orderBy.orEmpty(), modifier = Modifier.weight(1f), style = AppTypography.labelStyle())
            // An orderAt of 0 or less counts as no time, and only the orderer's name is drawn.
            if (orderAt > 0) Text(text = TimezoneDateManager.formatMillis(orderAt, "yyyy-MM-dd HH:mm:ss"), style = AppTypography.labelStyle())
        }
        Divider(color = AppColors.divider())
        dishesItems.orEmpty().forEach { dish ->
            Row(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.weight(1f)) {
                    // With name "Soup" and quantity 2 this line reads "Soup ×2".
                    Text(text = "${dish.name} ×${dish.quantity}", style = AppTypography.itemName())
                    // The option line appears only when getsSpecOptionsName returns a non-empty
                    // string.
                    dish.getsSpecOptionsName().takeIf { it.isNotEmpty() }?.let { Text(text = it, style = AppTypography.caption()) }
                    dish.remark?.takeIf { it.isNotBlank() }?.let { Text(text = it, style = AppTypography.caption()) }
                }
                // The amount is the dish's own fare.itemTotal, so no sum is worked out here.
                Text(text = MoneyFormatter.formatWithSymbol(dish.fare.itemTotal), style = AppTypography.priceText())
            }
        }
    }
}
