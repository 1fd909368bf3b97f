/*
 * Turns raw payment channel codes, plus an optional sub-channel, payment form and card type, into
 * text shown at checkout. getThirdPartyPaymentDisplayText puts the short name from
 * getShortChannelName into a localized template. buildPayChannelName and buildDisplayName both
 * produce full names and share the same sub-channel mapping for the terminal-style channels, which
 * appends channelNameSuffix. buildDisplayName also strips spaces from the channel first and adds
 * card-type labels for the "ipos_pays"/"deeplink" group. Localized text comes from
 * StringUtils.getString, and the object holds only constant collections, so calls can come in any
 * order.
 */
package app.checkout.calc

import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_data.R
import util.isTrue

/**
 * Stateless holder, so every function is a pure lookup apart from resource-string reads.
 */
object PaymentChannelUtils {
//支持的支付渠道标识符
val allChannelCodes = listOf(
    "ghl", "ezetap", "rm", "ecr", "payments_hub", "pax_store",
    "authorize_net", "ady", "ipos_pays", "finix",
    "Dime", "Dime(In-Store)", "dime", "pos", "Dime Credit", "dime", "credit",
    "stripe", "adyen", "sunbay"
)

//Dime 渠道的别名集合
val dimeChannelNames = listOf("Dime", "Dime(In-Store)", "dime", "pos", "Dime Credit", "dime", "credit")
/**
 * Channel codes grouped for callers; nothing in this object reads these sets.
 */
val customLabelChannels = setOf("payments_hub", "pax_store", "rm", "ghl", "ady")
val adyChannelSet = setOf("ady")
val paxLikeChannels = setOf("payments_hub", "pax_store", "ady")

//根据渠道和子渠道生成渠道名称后缀
fun channelNameSuffix(payChannel: String, paySubChannel: String?): String {
    // The same branch gives a bracketed suffix when a sub-channel is present and a bare name when
    // it is absent, e.g. ("rm","ecr") gives " (RM)" but ("rm",null) gives "RM", so the full name
    // never ends up as an empty label plus brackets.
    return when (payChannel) {
        "ezetap" -> if (paySubChannel?.isNotEmpty().isTrue()) " (Ezetap)" else "Ezetap"
        "stripe" -> if (paySubChannel?.isNotEmpty().isTrue()) " (Stripe)" else "Stripe"
        "sunbay" -> if (paySubChannel?.isNotEmpty().isTrue()) " (Sunbay)" else "Sunbay"
        "rm" -> if (paySubChannel?.isNotEmpty().isTrue()) " (RM)" else "RM"
        "ghl" -> if (paySubChannel?.isNotEmpty().isTrue()) " (GHL)" else "GHL"
        "adyen" -> if (paySubChannel?.isNotEmpty().isTrue()) " (Adyen)" else "Adyen"
        else -> ""
    }
}

/**
 * 构建第三方支付展示文案
 * @param payChannel 支付渠道
 * @param paySubChannel 支付子渠道
 * @return 第三方支付展示文案；没有渠道简写时返回原支付渠道
 */
fun getThirdPartyPaymentDisplayText(
    payChannel: String? = "",
    paySubChannel: String? = ""
): String {
    // An empty short name is the signal to skip the template.
    val shortName = getShortChannelName(payChannel, paySubChannel)
    return if (shortName.isNotEmpty()) {
        StringUtils.getString(R.string.third_party_payment_info, shortName)
    } else {
        // Unmapped codes fall back to the raw code, e.g. "cod" returns "cod", and a null channel
        // returns "".
        payChannel ?: ""
    }
}

/**
 * 获取渠道简写（用于第三方支付展示）
 * 例如：RM、GHL、Ezetap、Stripe等
 */
fun getShortChannelName(payChannel: String?, paySubChannel: String?): String {
    // With a null channel, getThirdPartyPaymentDisplayText returns "" without loading the
    // template.
    if (payChannel == null) return ""

    // For "dime", any sub-channel other than "pos", null included, gives the credit label. "cash"
    // is localized, and unknown codes give "".
    return when (payChannel) {
        "rm" -> "RM"
        "finix" -> "WyndMe"
        "ghl" -> "GHL"
        "ezetap" -> "Ezetap"
        "stripe" -> "Stripe"
        "sunbay" -> "Sunbay"
        "adyen" -> "Adyen"
        "ipos_pays" -> "Dejavoo"
        "payments_hub", "pax_store" -> "PAX"
        "ady" -> "ADY"
        "authorize_net" -> "Authorize.net"
        "dime" -> if (paySubChannel == "pos") "Dime" else "Dime Credit"
        "cash" -> StringUtils.getString(R.string.print_cash)
        else -> ""
    }
}

/**
 * 构建完整的支付渠道名称
 * @param payChannel 支付渠道
 * @param paySubChannel 支付子渠道
 * @param paymentForm 支付表单
 * @param isPayChannelName 是否显示渠道名称后缀
 * @return 完整的支付渠道名称
 */
fun buildPayChannelName(
    payChannel: String,
    paySubChannel: String? = "",
    paymentForm: String? = "",
    isPayChannelName: Boolean = true
): String {
    // Codes with no branch are returned unchanged, so new channels show their raw code.
    return when (payChannel) {
        "authorize_net" -> "Authorize.net"
        "payments_hub", "pax_store" -> if (paySubChannel == "pax_store") StringUtils.getString(R.string.payment_method_pax_store) else "PAX"
        "balance" -> StringUtils.getString(R.string.reload_balance)
        "ipos_pays" -> "Dejavoo"
        "ady" -> "ADY"
        "card_connect" -> "Card Connect"
        "points" -> StringUtils.getString(R.string.point_points_payment)
        "cash" -> StringUtils.getString(R.string.print_cash)
        "dime" -> {
            // A null or unrecognised sub-channel falls through to the plain "Dime" label.
            if (paySubChannel == "pos") "Dime(In-Store)"
            else if (paySubChannel == "credit") "Dime Credit"
            else "Dime"
        }

        "2pos" -> StringUtils.getString(R.string.payment_channel_card)
        "finix" -> "WyndMe"
        "cod", "cash_on_delivery" -> StringUtils.getString(R.string.cash_on_delivery)
        "pay_in_store" -> StringUtils.getString(R.string.order_payment_method_cashier)
        "online_payment" -> StringUtils.getString(R.string.online_payment)
        "gift_card" -> StringUtils.getString(R.string.gift_card)

        "ezetap", "rm", "ghl", "adyen", "stripe", "sunbay" -> {
            // The suffix is computed before the label so it is bracketed exactly when the
            // sub-channel is non-empty.
            val suffix = channelNameSuffix(payChannel, paySubChannel)
            // Sub-channel "pos" on "ezetap", "rm" or "ghl" keeps the literal "pos", e.g.
            // ("rm","pos") gives "pos (RM)". For "ecr", a non-"Scan" form is appended:
            // ("rm","ecr","Card") gives the card label + " (Card)" + " (RM)". With
            // isPayChannelName false and an empty sub-channel, the result is "".
            val channelName = when (paySubChannel) {
                "pos" -> if (payChannel in listOf("stripe", "adyen", "sunbay")) StringUtils.getString(R.string.credit_debit_card) else paySubChannel
                "ecr" -> if (paymentForm == "Scan") StringUtils.getString(R.string.e_wallet_qr) else StringUtils.getString(R.string.credit_debit_card) + (if (paymentForm?.isNotEmpty()
                        .isTrue()
                ) " ($paymentForm)" else "")
                "h2h" -> if (paymentForm == "QR Scan") StringUtils.getString(R.string.e_wallet_qr) else StringUtils.getString(R.string.e_wallet_qr)
                "quick_pay" -> if (paymentForm == "QR Scan") StringUtils.getString(R.string.e_wallet_qr) else StringUtils.getString(R.string.e_wallet_qr)
                "terminal_card" -> StringUtils.getString(R.string.credit_debit_card)
                "terminal_wallet" -> "Duitnow"
                "online", "online_payment" -> StringUtils.getString(R.string.e_wallet_online)
                else -> if (paySubChannel?.isNotEmpty().isTrue()) paySubChannel else ""
            }
            "$channelName${if (isPayChannelName) suffix else ""}"
        }

        else -> payChannel
    }
}

/**
 * 获取支付渠道的展示名称
 * @param payChannel 支付渠道
 * @param paySubChannel 支付子渠道
 * @param paymentForm 支付表单
 * @param isPayChannelName 是否显示渠道名称后缀
 * @param edcType EDC类型（credit/debit）
 * @return 展示名称
 */
fun buildDisplayName(
    payChannel: String,
    paySubChannel: String? = "",
    paymentForm: String? = "",
    isPayChannelName: Boolean = true,
    edcType: String? = ""
): String {
    // Spaces are removed only for matching, so a stored value with spaces still hits its branch.
    // The suffix and the else branch still use the original payChannel.
    val formatChannel = payChannel.replace(" ", "")
    // Branches are tested top to bottom and the first match wins.
    return when {
        formatChannel == "balance" -> StringUtils.getString(R.string.reload_balance)
        formatChannel == "cash" -> StringUtils.getString(R.string.print_cash)
        formatChannel == "cod" || formatChannel == "cash_on_delivery" -> StringUtils.getString(R.string.cash_on_delivery)
        formatChannel == "online_payment" -> StringUtils.getString(R.string.online_payment)
        formatChannel == "pay_in_store" -> StringUtils.getString(R.string.order_payment_method_cashier)
        formatChannel == "points" -> StringUtils.getString(R.string.point_points_payment)
        formatChannel == "gift_card" -> StringUtils.getString(R.string.gift_card)

        // This sub-channel mapping is identical to the one in buildPayChannelName, so a change to
        // one needs the same change in the other.
        formatChannel in listOf("ezetap", "rm", "ghl", "adyen", "stripe", "sunbay") -> {
            val suffix = channelNameSuffix(payChannel, paySubChannel)
            val channelName = when (paySubChannel) {
                "pos" -> if (payChannel in listOf("stripe", "adyen", "sunbay")) StringUtils.getString(R.string.credit_debit_card) else paySubChannel
                "ecr" -> if (paymentForm == "Scan") StringUtils.getString(R.string.e_wallet_qr) else StringUtils.getString(R.string.credit_debit_card) + (if (paymentForm?.isNotEmpty()
                        .isTrue()
                ) " ($paymentForm)" else "")

                "h2h" -> if (paymentForm == "QR Scan") StringUtils.getString(R.string.e_wallet_qr) else StringUtils.getString(R.string.e_wallet_qr)
                "quick_pay" -> if (paymentForm == "QR Scan") StringUtils.getString(R.string.e_wallet_qr) else StringUtils.getString(R.string.e_wallet_qr)
                "terminal_card" -> StringUtils.getString(R.string.credit_debit_card)

                "terminal_wallet" -> "Duitnow"
                "online", "online_payment" -> StringUtils.getString(R.string.e_wallet_online)
                else -> if (paySubChannel?.isNotEmpty().isTrue()) paySubChannel else ""
            }
            "$channelName${if (isPayChannelName) suffix else ""}"
        }

        // "pax_store" only as the sub-channel selects the localized label; otherwise the generic
        // "PAX" is used.
        formatChannel == "payments_hub" || formatChannel == "pax_store" -> if (paySubChannel == "pax_store") StringUtils.getString(R.string.payment_method_pax_store) else "PAX"
        formatChannel == "authorize_net" -> "Authorize.net"
        formatChannel == "card_connect" -> "Card Connect"
        formatChannel == "ady" -> "ADY"
        // Also matches a stored localized card label followed by "(deeplink)", compared with
        // spaces removed on both sides. A missing or unknown edcType falls back to the credit-card
        // label, and every result ends with the same bracketed fixed name.
        formatChannel == "ipos_pays" || formatChannel == "deeplink" || formatChannel == (StringUtils.getString(R.string.credit_debit_card) + "(deeplink)").replace(
            " ",
            ""
        ) -> {
            "${
                if (edcType == "credit") {
                    StringUtils.getString(R.string.credit_card)
                } else if (edcType == "debit") {
                    StringUtils.getString(R.string.debit_card)
                } else {
                    StringUtils.getString(R.string.credit_card)
                }
            } (Dejavoo)"
        }

        formatChannel == "finix" -> "WyndMe"
        // Same sub-channel rules as the "dime" branch in buildPayChannelName.
        formatChannel == "dime" -> {
            if (paySubChannel == "pos") "Dime(In-Store)"
            else if (paySubChannel == "credit") "Dime Credit"
            else "Dime"
        }

        // "2pos" maps to the generic localized card label. Anything unmatched returns payChannel
        // with its spaces intact.
        formatChannel == "2pos" -> StringUtils.getString(R.string.payment_channel_card)
        else -> payChannel
    }
}
}
