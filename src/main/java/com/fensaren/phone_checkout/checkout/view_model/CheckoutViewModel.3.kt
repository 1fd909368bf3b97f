package com.fensaren.phone_checkout.checkout.view_model

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.fee.model.CalcTaxModel
import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.crm.model.CouponInfoModel
import com.fensaren.data.crm.model.UserCouponListModel
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail_v2.TaxModel
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.data.shop.model.PhonePayChannelListModel
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.model.SeatOrderModel
import com.fensaren.phone_checkout.checkout.model.SplitOrderType
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import checkout.split2.BaseFeeCalculator
import checkout.split2.CheckoutSplitCalculator
import checkout.split2.SplitBillFeeCalculator
import app.format.MoneyFormatter
import numbers.NumberFormatter
import app.pay.dejavoo.DeJaVooPaymentLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class CheckoutViewModel : PrinterBaseViewModel(), DefaultLifecycleObserver {

    val splitOrderType: MutableState<SplitOrderType>

    private val additionalCharges = mutableListOf<AdditionalChargeModel>()

    var splitAdditionalCosts: List<CheckoutSplitAdditionalCostModel> = mutableListOf()

    val feeDifferenceText = mutableStateOf("")

    val couponState = mutableStateOf<UserCouponListModel?>(null)


    val selectedItemIndex = mutableStateOf(0)

    val isPayDialogShown = mutableStateOf(false)

    val seatCount = mutableStateOf(0)
    val seatCount2 = mutableStateOf(0)

    val errorMessage = mutableStateOf("")
    val errorMessage2 = mutableStateOf("")

    var iopLoopQueryCount = 0
    var cachedPackageFee: Long = 0

    private var discounted = false
    private var discountApplied = false
    var parentOrderDetail: PhoneParentOrderDetailModel? = null

    private var hasPendingSplit = false

    private lateinit var deJaVooHandle: DeJaVooPaymentLauncher
    private var checkoutJob: Job? = null
    private var loadJob: Job? = null

    private lateinit var coroutineScope: CoroutineScope

    /**
     * 所有可用的支付渠道
     */
    private val payChannels: SnapshotStateList<PhonePayChannelListModel> = mutableStateListOf()

    /**
     * 选择的支付渠道
     */
    private var selectedPayChannel = mutableStateOf(
        PhonePayChannelListModel()
    )

    private val paidAmount = mutableStateOf(0L)

    private val messageFlow: MutableSharedFlow<String>

    private val cachePaidGroup = mutableStateOf(mutableListOf<CheckoutSplitDishesModel>())

    private lateinit var errorMessage3: MutableState<String>

    /**
     * Returns the errorMessage state object, so writes through it update the same state.
     */
    fun getPayStatusMessage(): MutableState<String> {
        return errorMessage
    }

    /**
     * Builds one seat order per pay record of the current order, or returns null when the
     * order has no payment or no pay records.
     */
    fun buildSeatOrders(): List<SeatOrderModel>? {
        val payment = getPayment(parentOrderDetail) ?: return null

        val payRecords = payment.pay_records ?: return null
        // Seats come out in seat_number order, with records that have no seat number first; the
        // result list keeps this order.
        val sorted = payRecords.sortedBy { it.seat_number }
        val result = mutableListOf<SeatOrderModel>()
        sorted.forEach { payRecord ->

            val couponList = payRecord.coupon_list?.firstOrNull()
            // Split bills use SplitBillFeeCalculator and read taxes from paid_taxes; otherwise
            // taxes come from paid_dishes_taxes. The tax amount and tax list below follow the same
            // switch and must stay in step with it.
            val calculator: BaseFeeCalculator = (if (hasPendingSplit) {
                SplitBillFeeCalculator()
            } else {
                CheckoutSplitCalculator()
            }).apply {
                setOrderDetail(parentOrderDetail!!)
                setDishes(getPaidDishesBySeat(seatNumber = payRecord.seat_number))
                // The calculator gets a zero fee rate and zero amount. The amounts shown for the
                // seat come from the pay record fields set below.
                setActive(false)
                setDiscounted(discounted)
                setFeeRate(0.0)
                setAdditionalCosts(splitAdditionalCosts)
                setPackageFee(cachedPackageFee)
                setAmount(0L)
                setSplitOrderType(splitOrderType.value)
            }
            val seatOrderModel = SeatOrderModel(
                baseFeeCalculator = calculator,
                phoneNumber = errorMessage2.value,
                seatNumber = payRecord.seat_number ?: "",
                seatDishes = getPaidDishesBySeat(seatNumber = payRecord.seat_number),
                discountTotalState = mutableStateOf(payRecord.discount_total ?: 0L),
                taxRateText = payRecord.paid_dishes_taxes?.firstOrNull()?.name,
                taxAmount = mutableStateOf(
                    when {
                        hasPendingSplit -> payRecord.paid_taxes?.firstOrNull()?.payable_amount ?: 0L
                        else -> payRecord.paid_dishes_taxes?.firstOrNull()?.payable_amount ?: 0L
                    }
                ),
                taxInfoList = mutableStateListOf<CalcTaxModel>().apply {
                    val taxSource = when {
                        hasPendingSplit -> payRecord.paid_taxes
                        else -> payRecord.paid_dishes_taxes
                    }
                    taxSource?.map { tax ->
                        CalcTaxModel(
                            name = tax.name ?: "",
                            rate = tax.rate?.takeIf { it.isNotEmpty() }?.toDouble() ?: 0.0,
                            amount = tax.payable_amount ?: 0L
                        )
                    }?.let { addAll(it) }
                },
                serviceFeeAmount = mutableStateOf(payRecord.paid_service_fee?.amount ?: 0L),
                packageFeeAmount = payRecord.paid_package_fee ?: 0L,
                taxAmountChecked = mutableStateOf(true),
                additionalCosts = mutableStateListOf<CheckoutSplitAdditionalCostModel>().apply {
                    // The tax keeps only amount, name and rate from the record; included and
                    // payable_amount stay null.
                    payRecord.additional_costs?.map {
                        CheckoutSplitAdditionalCostModel(
                            name = it.name,
                            amount = it.amount,
                            tax = TaxModel(
                                amount = it.tax?.amount,
                                included = null,
                                payable_amount = null,
                                name = it.tax?.name,
                                rate = it.tax?.rate
                            ),
                            added_name = it.name
                        )
                    }?.let { addAll(it) }
                },
                additionalCharges = mutableStateListOf<AdditionalChargeModel>().apply {
                    // A charge with no amount shows as 0, and one with no name shows as an empty
                    // name.
                    payRecord.temporary_charge_list?.map {
                        AdditionalChargeModel(
                            amount = it.amount ?: 0L,
                            name = it.name ?: ""
                        )
                    }?.let { addAll(it) }
                },
                dishesTotal 	= mutableStateOf( payRecord.payable_amount ?: 0L),
                couponInfo = mutableStateOf(
                    couponList?.let {
                        // Only the first coupon of the pay record is shown, and the model carries
                        // just its name. couponAmount falls back to 0 when the record has no
                        // coupon.
                        UserCouponListModel(
                            null,
                            CouponInfoModel(null, null, null, it.name, null, null)
                        )
                    }
                ),
                couponAmount 	= mutableStateOf(couponList?.amount ?: 0L),
                roundingAmount 	= mutableStateOf(payRecord.round_down_amount ?: 0L),
                isPaid  = mutableStateOf(false),
                tipAmount = mutableStateOf(
                    parentOrderDetail?.tips?.tips_list?.find {
                        // A tip belongs to this seat only when its checkout_record_id matches the
                        // pay record. With no match the tip is 0.
                        it.checkout_record_id == payRecord.checkout_record_id
                    }?.tips_details?.amount ?: 0L
                ),
                needExtra       = true,
                payRecord       = payRecord,
                isDiscountEnabled     = discountApplied,
                dishesTotalExclTax    = payRecord.dishes_total_excl_tax,
                discountLabel   = mutableStateOf(StringUtils.getString(R.string.pay_order_discount)),
                serviceFeeLabel = mutableStateOf(
                    parentOrderDetail?.let {
                        // The label shows the unpaid service fee rate when one exists, and the
                        // no-tax service fee text otherwise.
                        getPayment(it)?.unpaid_service_fee?.cal_method?.value
                            ?.let { value -> NumberFormatter.formatRate(value.toDouble()) }
                            ?: StringUtils.getString(R.string.common_service_fee_no_tax)
                    } ?: StringUtils.getString(R.string.common_service_fee_no_tax)
                )
            )
            result.add(seatOrderModel)        }
        return result
    }

    /**
     * Re-submits the pre-checkout with the selected payment method and, on success,
     * continues with the offline checkout on the chosen device.
     */
    fun offlinePayChangeDevice(activity: Activity, deviceIdentifier: String) {
        viewModelScope.launch {

            setDeviceIdentifier(deviceIdentifier)

            // Running checkout and load jobs are cancelled before the new submission, so their
            // results cannot overlap it.
            checkoutJob?.cancel()
            loadJob?.cancel()

            roundingApplied.value = false
            // The flag stays true while the request runs and is cleared on both success and
            // failure.
            takeOutOrder.value = true

            // splitPaymentInfos must not be empty, since first() throws NoSuchElementException on
            // an empty list. The first entry sets both the paid amount and the payment enum that
            // is sent.
            calculateTotalPaidAmount(splitPaymentInfos.first().value.enum, splitPaymentInfos.first().value.method_enum)

            // A missing pre-checkout is sent as a default PreCheckoutModel, and a missing shop id
            // or enum is sent as an empty string.
            checkoutRepository.offlinePayChangeDevice(
                MoneyFormatter.instance.currency,
                preCheckout ?: PreCheckoutModel(),
                splitPaymentInfos.first().value.enum ?: "",
                shopsItemModel?.shop_id ?: "",
            ).onSuccess {
                takeOutOrder.value = false
                offlineCheckout(activity, discountType)
            }.onFailure {
                takeOutOrder.value = false
                // On failure the error is reported first, then the checkout is deleted and local
                // transaction state is cleared.
                transactionFail(it)
                deleteCheckout()
                localTransactionClear()
            }
        }
    }

    /**
     * Returns the backing list itself, so callers that change it change this view model's charges.
     */
    fun getAdditionalCharges() = additionalCharges

    fun getCheckoutCompleted(): MutableState<Boolean> {
        return isPayDialogShown
    }
}
