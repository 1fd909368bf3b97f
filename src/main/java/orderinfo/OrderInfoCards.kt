/*
 * Builds the cards of an order detail page from one shared frame and one label-value row. Each
 * public card fills an InfoCardFrame with InfoRows, and an InfoRow draws nothing when its value is
 * null or blank, so a card shows only the fields the order has. Times pass through asTime, which
 * hides missing or non-positive stamps and formats the rest with one pattern.
 */
package orderinfo

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.format.MoneyFormatter
import app.format.TimezoneDateManager
import com.fensaren.phone_order.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * Used only by asTime, so every time on these cards shares this format.
 */
private const val TIME_PATTERN = "yyyy-MM-dd HH:mm:ss"

/** White rounded card of an order detail page. */
@Composable
private fun InfoCardFrame(content: @Composable ColumnScope.() -> Unit) {
    // The outer padding spaces the cards apart outside the background, and the inner 16 dp pads
    // the content inside the rounded card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .background(AppColors.surface(), AppShapes.card())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        content = content
    )
}

/** A label on the left and its value on the right; nothing when the value is blank. */
@Composable
private fun InfoRow(@StringRes label: Int, value: String?) {
    // Blank counts as missing, so ContactCard's address row disappears when a blank address is
    // passed.
    if (value.isNullOrBlank()) return
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        Text(text = stringResource(label), style = AppTypography.labelStyle())
        // The value takes the remaining width and wraps right-aligned, so a long value stays
        // beside its label.
        Text(
            text = value,
            modifier = Modifier.weight(1f).padding(start = 12.dp),
            style = AppTypography.valueStyle(),
            textAlign = TextAlign.End
        )
    }
}

/**
 * Null, zero or negative millis give null, which InfoRow then skips; a finishedAt of 0 hides the
 * finished-at row.
 */
private fun Long?.asTime(): String? = this?.takeIf { it > 0 }?.let { TimezoneDateManager.formatMillis(it, TIME_PATTERN) }

/** Who the order is for: name, phone and, for deliveries, the address. */
@Composable
fun ContactCard(name: String, mobile: String, address: String) {
    InfoCardFrame {
        InfoRow(R.string.new_print_customer, name)
        InfoRow(R.string.new_print_phone, mobile)
        InfoRow(R.string.new_print_address, address)
    }
}

/** The order's table or pick-up number, an urged mark, and the customer's note. */
@Composable
fun RemarkCard(tableNo: String, remark: String?, takeoutNo: String?, isUrge: Boolean) {
    InfoCardFrame {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The table number wins; with an empty table the takeout number shows with a "#"
            // prefix, so "12" becomes "#12", and with neither the title is empty.
            Text(
                text = tableNo.ifEmpty { takeoutNo?.takeIf { it.isNotEmpty() }?.let { "#$it" }.orEmpty() },
                modifier = Modifier.weight(1f),
                style = AppTypography.titleSmall()
            )
            // The urge tag is drawn in surface-coloured text on the warning colour.
            if (isUrge) {
                Text(
                    text = stringResource(R.string.common_urge),
                    modifier = Modifier
                        .background(AppColors.warning(), AppShapes.tag())
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    style = AppTypography.tag.copy(color = AppColors.surface())
                )
            }
        }
        InfoRow(R.string.new_print_remark, remark)
    }
}

/** Order number, id, type, who placed it and when it was placed and finished. */
@Composable
fun OrderTimeSection(
    orderId: String,
    orderAt: Long?,
    orderNoLabel: String? = null,
    finishedAt: Long? = null,
    orderBy: String? = null,
    orderType: String? = null,
    timeLabel: String? = null,
) {
    InfoCardFrame {
        // The order number title appears only when it is non-blank, and an empty orderId hides its
        // row like any other blank value.
        if (!orderNoLabel.isNullOrBlank()) Text(text = orderNoLabel, style = AppTypography.titleSmall())
        InfoRow(R.string.print_order_id, orderId)
        InfoRow(R.string.order_type, orderType)
        InfoRow(R.string.order_ordered_by, orderBy)
        InfoRow(R.string.print_order_time, orderAt.asTime())
        InfoRow(R.string.order_finished_at, finishedAt.asTime())
        // The time label is a plain caption under the rows, skipped when blank.
        if (!timeLabel.isNullOrBlank()) Text(text = timeLabel, style = AppTypography.caption())
    }
}

/** One payment made through a payment platform: platform and channel, amount, trade id and time. */
@Composable
fun ThirdPartyPaymentRow(
    platformName: String,
    channelLabel: String,
    amount: Long?,
    tradeId: String,
    paymentTimeMillis: Long?,
    channel: String = "",
) {
    InfoCardFrame {
        Row(modifier = Modifier.fillMaxWidth()) {
            // Blank parts are dropped before joining, so an empty channel label gives just the
            // platform name with no dangling separator.
            Text(text = listOf(platformName, channelLabel).filter { it.isNotBlank() }.joinToString(" · "), modifier = Modifier.weight(1f), style = AppTypography.itemName())
            // A null amount shows as zero with the currency symbol.
            Text(text = MoneyFormatter.formatWithSymbol(amount ?: 0L), style = AppTypography.priceText())
        }
        // channel defaults to an empty string, which hides this row.
        InfoRow(R.string.order_payment_channel, channel)
        InfoRow(R.string.new_print_id_tran, tradeId)
        InfoRow(R.string.order_paid_at, paymentTimeMillis.asTime())
    }
}
