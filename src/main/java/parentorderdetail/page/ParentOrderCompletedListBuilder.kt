/*
 * Builds the completed parent-order detail screen as a lazy column. Sections are appended in a
 * fixed order: table info, then consignee or customer info, the sub-order list, the fee summary,
 * payment detail, third-party payment rows and order time. Each section becomes its own list item
 * and draws from the shared order model. The view model, coroutine scope, sheet-type state and
 * bottom-sheet state are passed only to the sub-order content. The split-checkout flag decides
 * whether service fee, coupon, round-down and dish-tax figures come from the payment record or
 * from the order's fare.
 */
package parentorderdetail.page

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.getDiscountTotal
import com.fensaren.data.order.model.detail.getPaymentInfo
import com.fensaren.data.order.model.detail.isSeatOrder
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.data.order.model.ext.isFeeV2
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import util.isTrue
import app.checkout.calc.PaymentChannelUtils
import k8.OrderNumberHelper
import kotlinx.coroutines.CoroutineScope
import m8.FeeSummarySection
import orderinfo.OrderTimeSection
import m8.PaymentDetailSection
import orderinfo.ThirdPartyPaymentRow

/**
 * 已完成订单列表构建器
 */
class ParentOrderCompletedListBuilder(
    private val model: PhoneParentOrderDetailModel,
    private val viewModel: ParentOrderDetailViewModel,
    private val scope: CoroutineScope,
    private val state: MutableState<OrderSheetType>,
    private val sheetState: ModalBottomSheetState,
    private val timeLabel: String
) {
    
    /**
     * 构建列表
     */
    fun buildList(lazyColumn: LazyListScope) = lazyColumn.apply {
        // The table info item is added unconditionally, so it is always the first row.
        item {
            TableInfoItem(model).renderTableInfo(this@apply)
        }

        // 收货人信息：有收货人姓名时显示
        if (model.consignee_info?.consignee_name?.isNotEmpty().isTrue()) {
            item {
                ConsigneeInfoItem(model).renderConsigneeInfo(this@apply)
            }
        }
        // 无收货人信息时，检查是否有 CRM 用户信息
        else if (model.crm_user != null) {
            // A CRM user with a null or empty name adds no row, so neither consignee nor customer
            // info appears.
            if (model.crm_user?.name?.isNotEmpty() == true) {
                item {
                    CustomerInfoItem(model).renderCustomerInfo(this@apply)
                }
            }
        }


        // When the sub-order list is null, no sub-order section is added at all.
        model.sub_order_list?.let {
            // Only a seat order that is also flagged as a table order uses the completed-item
            // layout. A seat order without the table flag falls through to the generic sub-order
            // list.
            if (model.isSeatOrder() && model.flag?.is_table_order.isTrue()) {
                item {
                    CompletedOrderItemContent(
                        subOrderList = it,
                        model = model,
                        viewModel = viewModel,
                        scope = scope,
                        state = state,
                        sheetState = sheetState
                    ).Content(this@apply)
                }
            } else {
                item {
                    SubOrderListContent(
                        subOrderList = it,
                        model = model,
                        viewModel = viewModel,
                        scope = scope,
                        state = state,
                        sheetState = sheetState
                    ).Content(this@apply)
                }
            }

        }


        // 总计信息
        model.fare?.let { fare ->
            item {
                // This summary is skipped entirely when fare is null. Missing dish and package
                // totals default to 0. Service fee comes from the payment's paid amount under
                // split checkout and from the fare otherwise.
                FeeSummarySection(
                    isFeeV2 = model.isFeeV2(),
                    dishesTotal = fare.dishes_total ?: 0L,
                    isSaleIncludeTax = fare.is_sale_price_inclusive_tax.isTrue(),
                    taxes = fare.taxes,
                    dishesTaxes = fare.dishes_taxes,
                    serviceFee = if (model.flag?.is_split_checkout.isTrue()) model.getPayment()?.paid_service_fee else fare.service_fee,
                    packageFee = fare.package_fee ?: 0L,
                    additionalCosts = fare.additional_costs,
                    specialDiscountList = fare.special_discount_list,
                    discountTotal = fare.getDiscountTotal(),
                    payableAmount = if (model.status == "PAID") {
                        (model.payment?.getPaymentInfo())?.payable_amount ?: 0L
                    } else {
                        // For a "PAID" order the payable amount comes from the payment info. For
                        // any other status it is the fare's receivable total, and unpaidTotal is
                        // passed only then. For example, an unpaid order with receivable_total 500
                        // shows 500, and shows 0 if that total is missing.
                        model.fare?.receivable_total ?: 0L
                    },
                    unpaidTotal = if (model.status != "PAID") model.fare?.unpaid_total else null,
                    payRecords = model.payment?.getPaymentInfo()?.pay_records,
                    couponTotal = model.fare?.coupon_total,
                    round_down_total = model.fare?.round_down_total
                )
            }
        }

        item {
            // Payment detail is added even when fare is null, in which case the fare-derived
            // arguments are null. showActualConsume is read once here, when the list is built.
            PaymentDetailSection(
                isFeeV2 = model.isFeeV2(),
                orderId = model.id.orEmpty(),
                isSplitCheckout = model.flag?.is_split_checkout == true,
                payment = model.payment,
                couponTotal = if (model.flag?.is_split_checkout.isTrue()) model.getPayment()?.coupon_total else model.fare?.coupon_total,
                roundDownTotal = if (model.flag?.is_split_checkout.isTrue()) model.getPayment()?.round_down_amount else model.fare?.round_down_total,
                isSaleIncludeTax = model.fare?.is_sale_price_inclusive_tax.isTrue(),
                dishesTaxes = if (model.flag?.is_split_checkout.isTrue()) model.getPayment()?.paid_dishes_taxes else model.fare?.dishes_taxes,
                serviceFee = if (model.flag?.is_split_checkout.isTrue()) model.getPayment()?.paid_service_fee else model.fare?.service_fee,
                showActualConsume = viewModel.showActualConsumeState().value,
                numberOfDiners = model.quantity?.number_of_diners ?: 0
            )
        }

        // 第三方支付信息列表（仅明确为非拆分结账时显示）
        if (model.flag?.is_split_checkout == false) {
            // These rows appear only when is_split_checkout is explicitly false; a null flag hides
            // them like true does. Each payment entry gets its own item.
            model.third_party_payment_info_list?.let { list ->
                list.forEach { paymentInfo ->
                    item {
                        // A missing platform, deduction channel or payment id is passed on as an
                        // empty string.
                        ThirdPartyPaymentRow(
                            platformName = PaymentChannelUtils.getPlatformName(paymentInfo.platform),
                            channelLabel = PaymentChannelUtils.getPaymentChannelName(
                                paymentInfo.platform.orEmpty(),
                                paymentInfo.pay_sub_channel,
                                paymentInfo.payment_form
                            ),
                            amount = paymentInfo.pay_amount,
                            channel = paymentInfo.deduction_channel.orEmpty(),
                            tradeId = paymentInfo.payment_id.orEmpty(),
                            paymentTimeMillis = paymentInfo.pay_at
                        )
                    }
                }
            }
        }

        // 订单其他信息
        item {
            // A missing order id becomes an empty string, and a missing creation time becomes 0.
            OrderTimeSection(
                orderNoLabel = OrderNumberHelper.getOrderNumber(model),
                orderId = model.id ?: "",
                orderAt = model.times?.create_at ?: 0L,
                timeLabel = timeLabel
            )
        }
    }
}
