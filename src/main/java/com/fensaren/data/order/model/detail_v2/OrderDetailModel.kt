/*
 * Extension helpers that read order-detail values: they pick which payment record applies, build a
 * pipe-delimited code string for a dish, format quantity and rate labels, choose a sale price when
 * dual pricing is on, and detect payments_hub or pax_store payment channels. DishesItem.deepCopy
 * gives a copy whose lists and nested objects are new instances, so editing the copy leaves the
 * source untouched. OrderDetailModel is the data class that holds a whole order.
 */
package com.fensaren.data.order.model.detail_v2

import com.fensaren.data.checkout.model.AdditionalCostsList
import com.fensaren.data.checkout.model.CalculateMethod
import com.fensaren.data.checkout.model.ShareQuantity
import com.fensaren.data.crm.model.InvoiceInfoModel

/**
 * 深度复制订单项，部分字段不复制而使用默认值
 */
fun DishesItem.deepCopy(): DishesItem {
    // Fields not passed here, such as custom_code, take the DishesItem constructor defaults, so
    // the copy's getQrCodeStr can differ from the source's.
    return DishesItem(
        category_list = category_list?.map { it.copy() },
        extraNeedings = extraNeedings?.map { it.copy() },
        extraOptions = extraOptions?.map { it.copy() },
        id = id,
        imgs = imgs?.toList(),
        quantity = quantity,
        skuId = skuId,
        skuName = skuName,
        spuId = spuId,
        spuName = spuName,
        status = status,
        spec = spec.copy(),
        spec_type = spec_type,
        is_open_price = is_open_price,
        fare = fare?.copy(),
        remark = remark,
        special_discount = special_discount?.copy(),
        is_takeaway = is_takeaway,
        is_weight_dishes = is_weight_dishes,
        weight = weight,
        weight_unit = weight_unit,
        is_inclusive_tax = is_inclusive_tax,
        is_tax_free = is_tax_free,
        seat_number = seat_number,
        share_quantity = share_quantity?.copy(),
        sub_order_id = sub_order_id
    )
}

/**
 * 获取支付信息
 * 如果支付方式是 "online"，返回在线支付信息，否则返回离线支付信息
 * @return PaymentInfo? 支付信息，可能为 null
 */
fun Payment.getPaymentInfo(): com.fensaren.data.order.model.detail_v2.PaymentInfo? {
    // Only the exact string "online" selects online_payment; any other value, including null,
    // selects offline_payment.
    return if (payment_method == "online") online_payment else offline_payment
}

/**
 * 获取订单项的QR码字符串
 */
fun DishesItem.getQrCodeStr(): String {
    // Every custom_code from every group is flattened into one comma list; a null list gives "".
    val specQr = extraNeedings?.joinToString(",") { spec ->
        spec.values.joinToString(",") { value -> value.custom_code }
    } ?: ""

    val optionsQr = extraOptions?.joinToString(",") { option ->
        option.values.joinToString(",") { value -> value.custom_code }
    } ?: ""

    val customCodeQr = if (!custom_code.isNullOrBlank()) {
        "$custom_code|"
    } else {
        "|"
    }

    // Option codes come before spec codes. Example: custom_code "A", options o1,o2, spec s1 gives
    // "A|o1,o2,s1|". With nothing set, the result is "||".
    return if (!specQr.isNullOrBlank()) {
        if (!optionsQr.isNullOrBlank()) {
            customCodeQr + optionsQr + "," + specQr + "|"
        } else {
            customCodeQr + specQr + "|"
        }
    } else {
        customCodeQr + optionsQr + "|"
    }
}

fun com.fensaren.data.order.model.detail_v2.Values.getQuantity(): Int {
    // A non-null single_serving_quantity always wins over quantity.
    return single_serving_quantity ?: quantity
}

fun com.fensaren.data.order.model.detail_v2.Values.getQuantityString(): String {
    // Example: single_serving_quantity 1 with quantity 5 gives "", because let returns a non-null
    // "" and quantity is read only when single_serving_quantity is null.
    return single_serving_quantity?.let {
        if (it > 1) " \u00d7$it" else ""
    } ?: if (quantity > 1) " \u00d7$quantity" else ""
}

/**
 * 获取费用的费率字符串
 * 如果费率类型是 "fixed_amount" 或费率为空，返回空字符串
 */
fun CalculateMethod.getRate(): String {
    // Example: value "8" gives "(8%)".
    return if (taken_type != "fixed_amount" && value.isNotEmpty()) {
        "($value%)"
    } else {
        ""
    }
}

/**
 * 获取菜品的销售价格
 * @param dualPriceEnable 是否启用了双价格功能
 * @param isUseCardPrice 是否使用刷卡价格（false 表示使用现金价格）
 * @return 销售价格
 */
fun com.fensaren.data.order.model.detail_v2.Values.getSalePrice(
    dualPriceEnable: Boolean = false,
    isUseCardPrice: Boolean = false
): Long {
    return if (!dualPriceEnable) {
        sale_price
    } else {
        val priceType = if (isUseCardPrice) "card_price" else "cash_price"
        // Falls back to sale_price when the list is null or has no entry of the matching type.
        dual_price_list?.firstOrNull { it.type == priceType }?.sale_price ?: sale_price
    }
}

/**
 * 检查是否有通过 payments_hub 或 pax_store 渠道的支付
 */
fun com.fensaren.data.order.model.detail_v2.PaymentInfo?.isPaxPay(): Boolean {
    // A null receiver or a null list yields false through the == true comparison.
    return this?.pay_amount_infos?.any { 
        it.pay_channel == "payments_hub" || it.pay_channel == "pax_store" 
    } == true
}

/**
 * The detail of a POS or table order. fare is never null; the sub-order lists may be.
 */
data class OrderDetailModel(
    val order_id: String = "",
    val type: String = "",
    val status: String = "",
    val origin: String = "",
    val order_by: String? = null,
    val pick_up_code: String? = null,
    val checkout_method: String? = null,
    val bar_tab_id: String? = null,
    val bar_tab_info: BarTabInfoModel? = null,
    val is_gift_card: Boolean? = null,
    val fare: OrderDetailFareModel = OrderDetailFareModel(),
    val payment: Payment? = null,
    val tips: OrderDetailTipsModel? = null,
    val table: TableInfo? = null,
    val flag: OrderDetailFlag? = null,
    val invoice_info: InvoiceInfoModel? = null,
    val bill_list: List<OrderDetailBillModel>? = null,
    val third_party_payment_info_list: List<ThirdPartyPaymentInfoList>? = null,
    val sub_orders: List<SubOrderModel>? = null,
    val his_sub_orders: List<SubOrderModel>? = null
)
