package com.fensaren.phone_checkout.checkout.view_model

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.viewModelScope
import com.fensaren.data.checkout.model.AdditionalCostsListModel
import com.fensaren.data.checkout.model.CheckoutSplitFareModel
import com.fensaren.data.checkout.model.TaxParamsModel
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.phone_checkout.checkout.model.SeatOrderModel
import com.fensaren.phone_checkout.checkout.model.SplitOrderType
import com.fensaren.phone_checkout.checkout.model.getPackageFeeBySelectedStatus
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import dishes.applyDiscountDetailsToDishes
import dishes.mergeSameDishes
import kotlinx.coroutines.launch
import wallet.WalletPaymentLauncher

@StabilityInferred(parameters = 0)
class CheckoutViewModel : PrinterBaseViewModel(), DefaultLifecycleObserver {

	fun printPrepaidReceipt() {
		// 打印未支付订单
		viewModelScope.launch {
			// Nothing is printed while no order detail is loaded.
			orderDetail?.let { orderDetail ->
				val feeCalculator = this@CheckoutViewModel.feeCalculator()

				// Set whenever the split type is seat, so the later seat!! reads hold.
				var seat: SeatOrderModel? = null
				if (splitOrderType.value == SplitOrderType.seat) {
					seat = seatOrder()
				}

				// 根据分单方式确定结账方式、AA人数及座位号
				val checkoutMethod: String
				var aaAmount: Int? = null
				var seatNumber: String? = null
				when (splitOrderType.value) {
					SplitOrderType.AA -> {
						aaAmount = aaCount.value
						checkoutMethod = "split_by_aa"
					}
					SplitOrderType.seat -> {
						seatNumber = seatOrder().seatNumber
						checkoutMethod = "split_by_seats"
					}
					else -> {
						val payment = this@CheckoutViewModel.orderDetail.getPayment()
						// An order with no stored checkout method prints as split by dishes.
						if (payment?.checkout_method.isNullOrBlank()) {
							checkoutMethod = "split_by_dishes"
						} else {
							checkoutMethod = this@CheckoutViewModel.orderDetail.getPayment()!!.checkout_method!!
							if (checkoutMethod == "split_by_aa") {
								// A stored AA split prints with a share count of one.
								aaAmount = 1
							} else if (checkoutMethod == "split_by_seats") {
								// Distinct seat numbers of the split dishes, sorted and
								// comma-joined; dishes at seats 2, 1, 2 give "1,2".
								seatNumber = splitDishes
									.groupBy { it.dishesItem?.seat_number }
									.map { it.key }
									.sortedBy { it }
									.joinToString(",")
							}
						}
					}
				}

				// 获取附加费用列表
				val additionalCostsListModel = if (splitOrderType.value == SplitOrderType.seat) {
					val list = mutableListOf<AdditionalCostsListModel>()
					val listcostsListModel = seat!!.unpaidAdditionalCostList

					listcostsListModel.forEach { checkoutSplitAdditionalCostModel ->
						val name = checkoutSplitAdditionalCostModel.name
						val amount = checkoutSplitAdditionalCostModel.amount
						// While the order is locked, additional costs print without tax details.
						val taxparams = if (orderLocked) null else checkoutSplitAdditionalCostModel.tax?.let { tax ->
							TaxParamsModel(
								tax.amount,
								tax.name,
								tax.rate
							)
						}
						list.add(
							AdditionalCostsListModel(
								name,
								amount,
								taxParams = taxparams
							)
						)
					}
					list
				} else {
					feeCalculator.fromAdditionalCosts(additionalCostList)
				}

				// 获取折扣原因
				val discountReason = if (splitOrderType.value == SplitOrderType.seat) {
					seat!!.discountReason
				} else {
					this@CheckoutViewModel.discountReason.value

				}
				val discountOtherReason = if (splitOrderType.value == SplitOrderType.seat) {
					seat!!.discountOtherReason
				} else {
					discountReasonOther.value
				}

				val discountInfoModel = feeCalculator.buildDiscountInfo(
					discountReason = discountReason,
					otherReason = discountOtherReason,
					taxSetting = paymentSetting?.tax_setting
				)

				// 获取菜品列表并处理折扣
				val mergedDishes = mergeSameDishes(
					if (splitOrderType.value == SplitOrderType.seat) seat!!.dishList
					else checkoutDishes
				)
				// Dish-level discount details are applied to the merged list, after identical
				// dishes are combined.
				val discountAmountResult = this@CheckoutViewModel.feeCalculator().calcDiscountAmount()
				val dishList = applyDiscountDetailsToDishes(
					mergedDishes,
					discountAmountResult?.feeV2CalcOrderDiscountResultModel?.dishDiscountDetailList
				)


				// 构建费用信息
				val fareModel = CheckoutSplitFareModel(
					totalAmount = totalAmount.value,
					orderDiscountAmount = couponState.value,
					roundDownAmount = -if (splitOrderType.value == SplitOrderType.seat) seat!!.roundDownPrice.value else roundDownPriceState.value,
					packageFee = if (splitOrderType.value == SplitOrderType.seat) getPackageFeeBySelectedStatus(
						seat!!
					) else packageFee
				)

                // Takes the current values of the split payment states at print time.
                val splitPayLists = splitPaymentInfos.map { it.value }

                // A missing order id or shop id is sent as an empty string.
                printReceipt(
                    additionalCostsListModel,
                    discountInfoModel,
                    dishList,
                    fareModel,
                    splitPayLists,
                    orderDetail.id ?: "",
                    currentShop?.shop_id ?: "",
                    additionalCharges = if (splitOrderType.value == SplitOrderType.seat) seat!!.temporaryChargeList else additionalCharges,
                    taxSettings = feeCalculator.taxSettings(),
                    splitType = checkoutMethod,
                    aaAmount = aaAmount,
                    seatNumber = seatNumber,
                    onPrintSuccess = { printSuccessCallback() },
                    onPrintFail = { printFailCallback() }
                )

            }
        }

    }

    // GHL钱包支付
    fun startGhlEWalletPay(qrContent: String, context: Activity) {
        viewModelScope.launch {
            // The wallet payment starts only after the pre-checkout request succeeds and its
            // result is stored; on failure nothing is launched.
            preCheckoutRequest().onSuccess {
                setPreCheckout(it)
				WalletPaymentLauncher.launch(context, qrContent, 70)
            }
        }
    }

    fun getLoadState(): MutableState<LoadState> = loadState

    fun getEventFlow2() = eventFlow

    fun refresh() {
        viewModelScope.launch {
			// With no order loaded, the reload is requested with an empty id.
			loadOrder(orderDetail?.id ?: "")
        }
    }
}
