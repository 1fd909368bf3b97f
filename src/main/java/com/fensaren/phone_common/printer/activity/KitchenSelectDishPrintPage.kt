/*
 * A Compose screen lets the user pick dishes from a list and returns the chosen ones to the
 * calling activity. The selection is held as a set of DishItem values that starts with every dish
 * chosen. A leading "all" row and one row per dish each toggle that set. The confirm button is
 * enabled only while the set is non-empty; it sets the list of chosen spu_id values as the
 * activity result and closes the activity.
 */
package com.fensaren.phone_common.printer.activity

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.phone_common.R
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ScreenContainer
import theme.AppColors
import theme.AppTypography

@Composable
fun KitchenSelectDishPrintPage(
    dishesItems: List<DishItem>
) {
    // The cast throws unless the screen is hosted directly by an Activity, which is needed for
    // setResult and finish below.
    val context = LocalContext.current as Activity
    // remember has no key, so if a different dishesItems list arrives on recomposition, the
    // current selection is kept rather than reset.
    val selectDishesItems = remember { mutableStateOf(dishesItems.toSet()) }
    val scaffoldBackColor = AppColors.pageBackground()

    Scaffold(topBar = { SelectProductTopBar() }, modifier = Modifier.fillMaxSize(), bottomBar = {
        ScreenContainer(
            content = {
                ActionButton(
                    text = stringResource(R.string.common_confirm),
                    modifier = Modifier.fillMaxWidth(),
                    size = ButtonSize.Large,
                    enabled = selectDishesItems.value.isNotEmpty(),
                    onClick = {
                        if (selectDishesItems.value.isNotEmpty()) {
                            // The IDs follow the set's iteration order: the original list order
                            // for the starting selection, with dishes re-added later placed at the
                            // end.
                            val intent = Intent()
                            context.setResult(
                                Activity.RESULT_OK,
                                intent.putExtra(
                                    "select_sup_ids",
                                    ArrayList(selectDishesItems.value.toList().map { it.spu_id })
                                )
                            )
                            // setResult has to run before finish so that the caller receives
                            // RESULT_OK and the IDs.
                            context.finish()
                        }
                    }
                )
            }
        )
    },
        backgroundColor = scaffoldBackColor) { contentPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White),
            contentPadding = contentPadding
        ) {
            item {
                // "All" shows as checked only when the selected count equals the list size. With 3
                // dishes and 2 selected it is unchecked, and tapping it selects all 3; with 3 of 3
                // selected, tapping it clears the set.
                val isAllSelected = selectDishesItems.value.size == dishesItems.size
                DishListItemView(
                    text = stringResource(R.string.common_all),
                    checked = isAllSelected,
                    onCheckedChange = {
                        // Clears the selection when everything is selected, otherwise selects every dish
                        selectDishesItems.value = if (selectDishesItems.value.size == dishesItems.size) {
                            emptySet()
                        } else {
                            dishesItems.toSet()
                        }
                    }
                )
                Divider(color = AppColors.pageBackground(), startIndent = 16.dp)
            }
            // Each row ignores the Boolean it receives and flips its dish's membership based on
            // the current set. minus and plus build a new set, so assigning it to the state value
            // triggers recomposition.
            items(dishesItems) { item ->
                DishListItemView(
                    text = item.spu_name ?: "",
                    checked = selectDishesItems.value.contains(item),
                    onCheckedChange = {
                        selectDishesItems.value = if (selectDishesItems.value.contains(item)) {
                            selectDishesItems.value.minus(item)
                        } else {
                            selectDishesItems.value.plus(item)
                        }
                    })
                Divider(color = AppColors.pageBackground(), startIndent = 16.dp)
            }
        }

    }

}

/**
 * A 60dp white row, clickable without a ripple, that reports the opposite of checked. It shows a
 * selected or unselected icon, then text cut to two lines with an ellipsis.
 */
@Composable
private fun DishListItemView(
    text: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .height(60.dp)
            .clickableNoIndication(
                onClick = { onCheckedChange(!checked) },
            )
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Image(
            painterResource(id = if (checked) R.drawable.ic_printer_selected else R.drawable.ic_printer_unselected),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
        Text(
            text = text,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = AppTypography.body().copy(color = AppColors.textPrimary())
        )
    }

}

/**
 * Top bar showing the select-product title string.
 */
@Composable
private fun SelectProductTopBar() = AppTopBar(title = stringResource(R.string.select_product))
