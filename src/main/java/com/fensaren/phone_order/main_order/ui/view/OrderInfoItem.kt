package com.fensaren.phone_order.main_order.ui.view

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import theme.AppColors
import theme.AppTypography

/** One icon-and-text line of an order card (type, amount, waiting time); fixedColor overrides the text colour. */
@Composable
fun OrderInfoItem(modifier: Modifier, @DrawableRes icon: Int, text: String?, fixedColor: Color? = null) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        Image(painterResource(icon), contentDescription = null, modifier = Modifier.size(16.dp))
        Text(
            text.orEmpty(), Modifier.padding(start = 6.dp), maxLines = 1, overflow = TextOverflow.Ellipsis,
            style = AppTypography.body().copy(color = fixedColor ?: AppColors.textPrimary())
        )
    }
}

/** The table line of an order card: the table number, followed by the pick-up code when there is one. */
@Composable
fun TableInfoItem(modifier: Modifier, @DrawableRes icon: Int, tableNum: String, pickUpCode: String? = null) =
    OrderInfoItem(modifier, icon, if (pickUpCode.isNullOrBlank()) tableNum else "$tableNum · #$pickUpCode")
