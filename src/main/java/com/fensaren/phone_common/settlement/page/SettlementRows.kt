/*
 * Draws one unsettled-transaction row, with two wrappers that map their own flags onto it. The row
 * shows the pay channel, which is bold when selected, the total of amount and tips, the device id,
 * and the settled or unsettled label.
 */
package com.fensaren.phone_common.settlement.page

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.phone_common.R

/** One card payment of the batch: channel, amount and tips, the terminal and whether it is settled. */
@Composable
internal fun settlementItem(item: UnSettledTransactionModel, isSelected: Boolean, isSettled: Boolean) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Row {
            Text(item.pay_channel.orEmpty(), Modifier.weight(1f), fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal)
            // Missing amount or tips count as 0; amount 1000 with tips 150 shows 1150,
            // unformatted.
            Text(((item.amount ?: 0L) + (item.tips ?: 0L)).toString())
        }
        Text("${item.device_id.orEmpty()}  ${stringResource(if (isSettled) R.string.settlement_settled else R.string.settlement_unsettled)}")
    }
}

/**
 * The row is bold when the payment belongs to the current device.
 */
@Composable
internal fun transactionItem(item: UnSettledTransactionModel, isCurrentDevice: Boolean, isSettled: Boolean) =
    settlementItem(item, isCurrentDevice, isSettled)

/**
 * The row shows as settled when isFinished is true or the bean's is_settled is true; a null
 * is_settled counts as unsettled.
 */
@Composable
internal fun settlementPage(bean: UnSettledTransactionModel, isMine: Boolean, isFinished: Boolean) =
    settlementItem(bean, isMine, isFinished || bean.is_settled == true)
