/*
 * Holds one entry of the consumer bill list and derives a readable payment-channel label from its
 * payment info; Serializable so the record can be passed whole.
 */
package com.fensaren.data.change_schedule.model

import app.checkout.calc.PaymentChannelUtils.buildPayChannelName
import com.fensaren.data.order.model.detail_v2.OrderDetailTipsDetailModel
import java.io.Serializable

/**
 * 消费者账单-账单列表
 */
data class RecordsModel(
    val checkout_amount: Long?,
    val checkout_record_id: String?,
    val checkout_time: Long?,  //时间戳
    val currency: String?,
    val is_entered_tips: Boolean, //是否录入小费
    val payment_method: String?, //支付方式
    val is_settled: Boolean?, // 是否已被POS结算
    var tips_details: OrderDetailTipsDetailModel?,
    val third_party_payment_list: List<String>?,
    val payment_info_list: List<PaymentInfoModel>?,
    val table_num: String?,
    val meal_number: String?
): Serializable{
    /**
     * Gives one label per payment_info_list entry, joined with joinToString's default ", "
     * separator, or an empty string when the list is null.
     */
    val payChannelInfo: String
        get() {
            return payment_info_list?.joinToString { info ->
                // 优先检查是否是聚合支付渠道
                if (info.pay_channel == "payments_hub" || info.pay_channel == "pax_store") {
                    val externalChannel = info.external_channel
                    val paymentNo = info.payment_no

                    // 如果聚合支付的附加信息存在，则优先使用它们
                    if (!externalChannel.isNullOrBlank() && !paymentNo.isNullOrBlank()) {
                        // Aggregated channels (payments_hub, pax_store) show the external channel
                        // and payment number, e.g. "X" and "123" give "X 123", when both are
                        // non-blank; any other case falls back to buildPayChannelName, passing ""
                        // for a null channel.
                        return@joinToString "$externalChannel $paymentNo"
                    }
                }

                // 如果不是聚合支付，或者聚合支付的附加信息为空，则格式化原始渠道名称
                buildPayChannelName(info.pay_channel ?: "")
            } ?: ""
        }
}
