/*
 * Shows a shop picker screen. SelectShopPage reads the load state from SelectShopViewModel and
 * shows either nothing, a loading indicator, the shop list or an empty state. SelectShopListView
 * turns the view model's shop list into rows and forwards taps to selectShop. A row counts as
 * selected when its shop_id equals the view model's selected shop id. Page and list each call
 * viewModel(), so both get the same instance from the current ViewModelStoreOwner.
 */
package com.fensaren.phone_manage.manage.ui.page

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.view.EmptyState
import com.fensaren.phone_common.ui.view.LoadingIndicator
import com.fensaren.phone_common.ui.view.SelectableLabel
import com.fensaren.phone_manage.R
import com.fensaren.phone_manage.manage.view_model.SelectShopViewModel
import com.fensaren.phone_manage.manage.ui.page.SelectShopComposables
import theme.AppColors
import theme.AppTypography

/**
 * Draws one shop row. The whole 58dp row takes taps without a ripple, and the caller passes empty
 * strings in place of missing values.
 */
@Composable
fun SelectShopListItemView(shopName: String, timezoneOffset: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .fillMaxWidth()
            .clickableNoIndication { onClick.invoke() }
            .height(58.dp)
            .padding(horizontal = 16.dp)
    ) {
        // The 1f weight gives name and label the width left after the tick, so a long name is cut
        // with an ellipsis rather than pushing the tick out.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.weight(1f)
        ) {
            Text(
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = AppTypography.body().copy(
                    color = AppColors.text()
                ),
                text = shopName
            )
            SelectableLabel(timezoneOffset, selected)
        }
        // No space is kept for the tick when unselected, so the inner row then spans the full
        // width.
        if (selected) {
            Image(
                painter = painterResource(R.drawable.ic_confirm_tick),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                colorFilter = ColorFilter.tint(color = AppColors.highlight())
            )
        }
    }
}

@Composable
fun SelectShopListView() {
    val viewModel = viewModel<SelectShopViewModel>()
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // Items are addressed by index into the list read during this composition.
        viewModel.shopList().let { list ->

            items(list.size) {
                // A null name or missing timezone offset shows as an empty string.
                list[it].let { model ->
                    SelectShopListItemView(model.shop_name ?: "", model.timezone_setting?.offset ?: "", model.shop_id == viewModel.selectedShopId().value) {
                        viewModel.selectShop(model)
                    }
                }
                // A divider follows every row, the last included, and is indented 16dp to line up
                // with the row padding.
                Divider(color = AppColors.divider(), thickness = 1.dp, startIndent = 16.dp)
            }
        }
    }
}

/**
 * The Scaffold content lambda ignores its padding parameter, which this annotation allows.
 */
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun SelectShopPage() {
    val viewModel = viewModel<SelectShopViewModel>()
    Scaffold(
        topBar = SelectShopComposables.topBar,
        backgroundColor = Color.White
    ) {
        when (viewModel.loadState().value) {
            // NoLoading draws nothing under the top bar.
            LoadState.NoLoading -> {
            }

            LoadState.Loading -> {
                LoadingIndicator(modifier = Modifier.fillMaxSize())
            }

            LoadState.Completed -> {
                SelectShopListView()
            }

            else -> {
                // Any state not matched above shows the empty state 50dp below the top.
                EmptyState(modifier = Modifier.fillMaxSize().padding(top = 50.dp))
            }
        }
    }
}
