package com.fensaren.phone_checkout.checkout.view_model

import android.app.Activity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.fee.model.CalcTaxModel
import com.fensaren.data.checkout.fee.model.getDiscountName
import com.fensaren.data.checkout.fee.model.getName
import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.model.getAdditionalCostsText
import com.fensaren.data.checkout.model.totalAmount
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail_v2.TaxModel
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.data.shop.model.PhonePayChannelListModel
import com.fensaren.data.shop.model.RoundingSettingModel
import com.fensaren.data.shop.model.SpecialDiscountSettingModel
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.model.SeatOrderModel
import com.fensaren.phone_checkout.checkout.model.SplitOrderPayableListItemModel
import com.fensaren.phone_checkout.checkout.model.SplitOrderType
import com.fensaren.phone_checkout.checkout.model.getTemporaryChargeFee
import com.fensaren.phone_checkout.temporary_price.model.AdditionalCharges
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import checkout.fee.ServiceFeeText
import checkout.split2.CheckoutSplitCalculator
import checkout.split2.SplitBillFeeCalculator
import app.checkout.nav.CheckoutNavigator
import util.BoolUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CheckoutViewModel : PrinterBaseViewModel(), DefaultLifecycleObserver {



    var parentOrderDetail: PhoneParentOrderDetailModel? = null
    var splitAdditionalCosts= listOf<CheckoutSplitAdditionalCostModel>()
    val payableItems = mutableStateListOf<SplitOrderPayableListItemModel>()
    var splitDishes= listOf<CheckoutSplitDishesModel>()
    val additionalCharges= mutableListOf<AdditionalChargeModel>()//临时费用
    private var aaSplitEnabled = false
    private var isDiscountApplied = false
    var creditCardFeeEnabled = false //信用卡服务费
    var specialDiscountSettings: List<SpecialDiscountSettingModel>? = null
    val discountDialogVisible = mutableStateOf(false)
    var discounted = false
    var hasPendingSplit = false
    var roundingSetting: RoundingSettingModel? = null
    private var selectedPayChannel= mutableStateOf<PhonePayChannelListModel?> (null)//选中在线支付通道
    private var currentPayText = ""
    var checkoutJob: Job? = null
    val cashRounding = mutableStateOf(false)
    var payDevices = mutableStateListOf<PayDeviceListItemModel>()
    private var discountApplied = false
    var coroutineScope: CoroutineScope? = null
    val dishTaxEnabled = mutableStateOf(false)
    val seatCount = mutableStateOf(0)
    val seatCount2 = mutableStateOf(0)
    private val splitOrderType= mutableStateOf(SplitOrderType.seat)
    private val selectedItemIndex = mutableStateOf(0)
    val seatOrders = mutableStateListOf<SeatOrderModel>()

    /**
     * 重新构建座位订单模型列表
     */
    fun rebuildSeatOrders() {
        // Dishes are grouped by seat number, and all dishes with no seat number share one group
        // under the null key.
        val seatDishesMap = mutableMapOf<String?, MutableList<CheckoutSplitDishesModel>>()
        getDishesForCalculation().forEach { dish ->
            val seatNo = dish.dishesItem?.seat_number
            seatDishesMap.getOrPut(seatNo) { mutableListOf() }.add(dish)
        }
        val seatOrderList = seatDishesMap.map { (seatNo, dishes) ->
            val unpaidPackageFee = parentOrderDetail.getPayment()?.unpaid_package_fee ?: 0L
            // Only the first seat group built takes over the pending temporary charges, because
            // the shared list is cleared right after; every later seat starts with an empty list.
            // Groups are built in first-seen seat order, before sorting.
            val temporaryCharges = mutableStateListOf<AdditionalChargeModel>().apply {
                if (additionalCharges.isNotEmpty()) {
                    addAll(additionalCharges)
                    additionalCharges.clear()
                }
            }
            // A pending split uses the split-bill calculator; otherwise the checkout split
            // calculator is used.
            val feeCalculator = if (hasPendingSplit) SplitBillFeeCalculator() else CheckoutSplitCalculator()
            feeCalculator.apply {
                // This requires parentOrderDetail to be set whenever there is at least one dish to
                // group, or it throws.
                setOrderDetail(parentOrderDetail!!)
                setDishes(dishes)
                setTaxIncluded(false)
                setDiscounted(discounted)
                setDiscountPercent(0.0)
                setAdditionalCosts(splitAdditionalCosts)
                setPackageFee(unpaidPackageFee)
                setTemporaryCharge(temporaryCharges.totalAmount())
                setSplitOrderType(splitOrderType.value)
            }
            SeatOrderModel(
                feeCalculator = feeCalculator,
                errorMessage = errorMessage2.value,
                seatNumber = seatNo.orEmpty(),
                dishes = dishes,
                dishTaxName = feeCalculator.buildPayableResult().calcTaxModel?.getName(),
                dishTax = mutableStateOf(feeCalculator.buildPayableResult().calcTaxModel?.taxAmount ?: 0L),
                dishTaxList = mutableStateListOf<CalcTaxModel>().apply {
                    // Null entries in the tax list are dropped.
                    feeCalculator.buildPayableResult().calcTaxModelList?.forEach { it?.let(::add) }
                },
                serviceFee = mutableStateOf(feeCalculator.getServiceFeeCost().amount),
                packageFee = unpaidPackageFee,
                serviceFeeTaxIncluded = mutableStateOf(true),
                unpaidAdditionalCostList = mutableStateListOf<CheckoutSplitAdditionalCostModel>().apply {
                    addAll(feeCalculator.buildAdditionalCosts(splitAdditionalCosts).map { cost ->
                        CheckoutSplitAdditionalCostModel(
                            name = cost.name,
                            amount = cost.amount,
                            tax = TaxModel(
                                amount = cost.tax?.amount,
                                taxName = cost.tax?.name,
                                rate = cost.tax?.rate
                            ),
                            describe = getAdditionalCostsText(cost)
                        )
                    })
                },
                temporaryChargeList = temporaryCharges,
                payable = mutableStateOf(feeCalculator.buildPayableResult().payable),
                pendingOrderDetail = mutableStateOf(null),
                dishesDiscount  = mutableStateOf(0L),
                taxDiscount = mutableStateOf(0L),
                isOptionDiscount = mutableStateOf(false),
                serviceFeeDiscount = mutableStateOf(0L),
                totalDiscount = mutableStateOf(0L),
                currentPaymentNo = "",
                currentAuthCode = "",
                couponState = discountApplied,
                calculatePayable2 = calcPayableWithFee(feeCalculator),
                discountName = mutableStateOf(feeCalculator.getDiscountModel().getDiscountName(1.0)),
                serviceFeeText = mutableStateOf(
                    parentOrderDetail?.getPayment()?.unpaid_service_fee?.cal_method?.let {
                        // The label is built from the service fee's calculation method value, with
                        // the no-tax string as the fallback when any part is missing.
                        ServiceFeeText.noTaxServiceFeeLabel(it.value.toDouble())
                    } ?: StringUtils.getString(R.string.common_service_fee_no_tax)
                )
            )
        }.toMutableList()
        seatOrders.clear()
        seatOrders.addAll(seatOrderList)
        if (seatOrders.size > 1) {
            // Seat numbers are compared as strings, so a null seat (shown as empty) sorts first
            // and "10" sorts before "2".
            seatOrders.sortWith(compareBy { it.seatNumber })
        }
        // Extra seat orders are appended after sorting, so they always stay at the end of the
        // list.
        buildSeatOrders()?.let(seatOrders::addAll)
        // Rebuilt so the payable list matches the new seat orders one to one.
        refreshSplitPayables2()
    }

    /**
     * 获取额外费用列表
     */

    fun getAdditionalCostList():List<CheckoutSplitAdditionalCostModel>{
        return splitAdditionalCosts
    }

    fun getPaymentCode():String{
        return this.currentPayText
    }

    /**
     * 更新座位订单的待支付金额、税费等收费信息
     */
    fun updateUnpaidSeatFees(seatOrder: SeatOrderModel) {
        // Paid seats keep their stored amounts and are never recalculated.
        if (seatOrder.isPaid) return
        val feeCalculator = seatOrder.feeCalculator ?: return
        val unpaidItem = seatOrder.unpaidAdditionalCostList
        // The cost list is cleared and rebuilt in place so observers of the same list see the
        // update.
        unpaidItem.clear()
        val newList = feeCalculator.buildAdditionalCosts(splitAdditionalCosts).map { cost ->
            CheckoutSplitAdditionalCostModel(
                name = cost.name,
                amount = cost.amount,
                tax = TaxModel(
                    amount = cost.tax?.amount,
                    taxName = cost.tax?.name,
                    rate = cost.tax?.rate
                ),
                describe = getAdditionalCostsText(cost)
            )
        }
        unpaidItem.addAll(newList)
        feeCalculator.run {
            seatOrder.payable.value = buildPayableResult().payable
            seatOrder.serviceFee.value = getServiceFeeCost().amount
            seatOrder.dishTax.value = buildPayableResult().calcTaxModel?.taxAmount ?: 0L
            seatOrder.dishTaxList.apply {
                clear()
                buildPayableResult().calcTaxModelList?.forEach { it?.let(::add) }
            }
        }
        refreshSplitPayables2()
    }

    /**
     * 打开特殊折扣设置页面
     */
    fun printDiscountSettings(activity: Activity) {
        specialDiscountSettings?.let { settings ->
            CheckoutNavigator.navigateToSpecialDiscount(
                activity = activity,
                dishes = splitDishes,
                discountSettings = settings,
                isSplit = hasPendingSplit,
                isFullOrder = discountApplied,
                isPackageApplied = discounted
            )
        }
    }

    /**
     * 获取是否包含税费
     */
    fun isTaxIncluded(): Boolean = aaSplitEnabled

    /**
     * 获取是否包含服务费
     */
    fun isServiceFeeIncluded(): Boolean = isDiscountApplied

    /**
     * 刷新分账支付列表
     */
    fun refreshSplitPayables2() {
        payableItems.clear()
        seatOrders.forEach { order ->
            val payable = if (order.isPaid) {
                // A paid seat shows its stored payable unchanged, with no rounding applied.
                order.payable.value.toLong()
            } else {
                // Unpaid seats must have a fee calculator; the round-down amount is added back
                // through the calculator's rounding.
                order.feeCalculator!!.addRoundPrice(order.payable.value.toLong(), order.roundDownPrice.value.toLong())
            }
            payableItems.add(SplitOrderPayableListItemModel(payable, order.isPaid, order.seatNumber))
        }
    }

    /**
     * 更新在线支付信用卡手续费
     */
    fun updateCreditCardFee() {
        val selectedModel = selectedPayChannel.value
        val subCharge = selectedModel?.sub_charge
        val feeRatio = subCharge?.rate

        // The fee is added only when the selected channel has a non-empty rate and the split is
        // not AA; isTrue treats a null check as false.
        if (BoolUtils.isTrue(feeRatio?.isNotEmpty()) && splitOrderType.value != SplitOrderType.AA) {
            val sub = feeRatio ?: "0"
            val fee = calculatePercentFee(sub)

            val updatedCharges = ArrayList<AdditionalChargeModel>().apply {
                // Any existing credit card fee is removed first, so switching channels replaces
                // the fee instead of adding a second one.
                addAll(additionalCharges.filter { it.enum != "credit_card_fee" })
                add(
                    AdditionalChargeModel(
                        fee,
                        getCreditCardFeeName(selectedPayChannel.value!!),
                        "credit_card_fee",
                        true,
                        sub
                    )
                )
            }
            applyTemporaryCharges(AdditionalCharges(updatedCharges))
            return
        }

        // 移除信用卡手续费
        if (splitOrderType.value == SplitOrderType.seat) {
            getSeatOrder().apply {
                val index = temporaryChargeList.indexOfFirst { it.enum == "credit_card_fee" }
                if (index >= 0) removeTemporaryCharge(this, index)
                feeCalculator?.setTemporaryCharge(getTemporaryChargeFee())
            }
        } else {
            val index = additionalCharges.indexOfFirst { it.enum == "credit_card_fee" }
            if (index >= 0) removeTemporaryCharge(null, index)
            // Passes the sum of the remaining charges, for example 300 and 200 give 500; an empty
            // list gives 0.
            setDiscountAmount(additionalCharges.fold(0L) { acc, cur -> acc + cur.amount })
        }
    }


    /**
     * 获取信用卡手续费名称
     */
    fun getCreditCardFeeName(model: PhonePayChannelListModel): String {
        // A null or empty surcharge name falls back to "Credit card fee".
        return if (BoolUtils.isTrue(model.sub_charge?.name?.isNotEmpty())) {
            model.sub_charge?.name ?: "Credit card fee"
        } else {
            "Credit card fee"
        }
    }

    /**
     * 获取是否开启信用卡手续费
     */
    fun isCreditCardFeeEnabled(): Boolean = creditCardFeeEnabled

    /**
     * 删除临时费用
     * @param position 需要删除的临时费用的索引
     */
    fun removeTemporaryCharge(position: Int){
        // Positions at or beyond the list size are ignored.
        if(additionalCharges.size > position){
            additionalCharges.removeAt(position)
            // Reapplied after removal so the totals follow the shortened list.
            applyTemporaryCharges(AdditionalCharges(additionalCharges))
        }
    }

    /**
     * 更新订单折扣
     */
    fun updateOrderDiscount() {
        viewModelScope.launch {
            // The empty string is only a signal; collectors react to the emission, not its value.
            getDiscountFlow().emit("")
        }
    }

    /**
     * 获取座位订单
     */
    fun getSeatOrder(seatIndex: Int? = null): SeatOrderModel {
        // An explicit index wins over the selected one; either throws if out of range.
        return seatIndex?.let { seatOrders[it] } ?: seatOrders[selectedItemIndex.value]
    }

    fun getPayable2():Long{
        return packageFeeState.value
    }

    private var retryCount = 0
    private var aaSplitSelected = mutableStateOf(false)
    val discountApplying = mutableStateOf(false)
    val isCheckout = mutableStateOf(false)
    val orderPaid = mutableStateOf(false)
    private val errorMessage2 = mutableStateOf("")
    val packageFeeState = mutableStateOf<Long>(0)
    val totalAmount = mutableStateOf(0L)

/**
 * 用当前座位的应付金额更新总金额
 */
    fun clearCheckoutState() {
        // Uses the current seat's calculator, so the total follows whichever seat is selected.
        totalAmount.value = getSeatFeeCalculator().buildPayableResult().payable
    }

}
