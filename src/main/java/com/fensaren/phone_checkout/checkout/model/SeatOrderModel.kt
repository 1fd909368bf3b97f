/*
 * Carries one seat's checkout state, plus extension helpers that read or reset parts of it. Most
 * amounts are Compose MutableState or SnapshotStateList holders, so the helpers change those
 * shared instances in place and anything observing them sees the change. Plain var fields such as
 * packageFee, orderDiscountInfo or tipsType are not observable. Because this is a data class,
 * copy() is shallow and shares the same state holders rather than duplicating them.
 */
package com.fensaren.phone_checkout.checkout.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import checkout.split2.BaseFeeCalculator
import com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult
import com.fensaren.data.checkout.fee.model.CalcTaxModel
import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.checkout.model.totalAmount
import com.fensaren.data.crm.model.UserCouponListModel
import com.fensaren.data.order.model.detail.PayRecord

/**
 * Mixes observable holders with plain vars, so writing only a plain var (for example
 * currentOrderDiscountRate) does not by itself notify Compose readers.
 */
data class SeatOrderModel(
    val feeCalculator: BaseFeeCalculator?,
    val tableNumber: String,
    val seatNumber: String,
    val dishList: List<CheckoutSplitDishesModel>,
    var orderDiscountInfo: CalcDiscountAmountResult? = null,
    var currentOrderDiscountRate: Double = 0.0,
    var discountPrice: MutableState<Long>,
    var discountReason: String = "",
    var discountOtherReason: String = "",
    var dishTaxName: String?,
    var dishTax: MutableState<Long>,
    var dishTaxList: SnapshotStateList<CalcTaxModel>,
    var serviceFee: MutableState<Long>,
    var packageFee: Long,
    var isSelectedPackageFee:MutableState<Boolean>,
    var unpaidAdditionalCostList: SnapshotStateList<CheckoutSplitAdditionalCostModel>,
    var temporaryChargeList: SnapshotStateList<AdditionalChargeModel>,
    var payable: MutableState<Long>,
    var selectUserCoupon: MutableState<UserCouponListModel?>,
    var selectUserCouponPrice: MutableState<Long>,
    var roundEnable: MutableState<Boolean>,
    var roundDownPrice: MutableState<Long>,
    var tipsAmount: MutableState<Long>,
    var tipsType: String ?=null,
    var tipsValue: String ?=null,
    var isPaid: Boolean = false,
    var payRecord: PayRecord? = null,
    var isDishesInclusiveTax:Boolean?,
    var productAmountWithoutTax:Long,
    var discountPriceName: MutableState<String>,
    var serviceFeeName: MutableState<String>,
)

/**
 * Sums the temporary charges through the imported totalAmount extension, over whatever the list
 * holds at call time.
 */
fun SeatOrderModel.getTemporaryChargeFee(): Long {
    return temporaryChargeList.totalAmount()
}

/**
 * Returns packageFee only while isSelectedPackageFee is true and 0 otherwise. For example,
 * packageFee 300 with the flag off yields 0, and the stored fee is left unchanged.
 */
fun SeatOrderModel.getPackageFeeBySelectedStatus(): Long {
    return if (isSelectedPackageFee.value) {
        packageFee
    } else {
        0L
    }
}

/**
 * Clears the order-level discount. Only the discountPrice reset is a state write, and
 * discountReason, discountOtherReason and discountPriceName keep their values.
 */
fun SeatOrderModel.deleteOrderDiscount() {
    orderDiscountInfo = null
    discountPrice.value = 0
    currentOrderDiscountRate = 0.0
}

/**
 * Zeroes the tip and clears its type and value; of these, only tipsAmount is observable.
 */
fun SeatOrderModel.resetTips() {
    tipsAmount.value = 0
    tipsType = null
    tipsValue = null
}
