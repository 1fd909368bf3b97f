/*
 * Base class for the split-checkout fee calculators. It keeps one checkout's inputs and flags as
 * private mutable fields, each with a getter and a setter, and declares the pricing steps each
 * subclass must supply. Because the fields are private, subclasses reach them only through these
 * accessors. The only amount worked out here is calculateFee, which uses feeRate.
 */
package checkout.split2

import com.fensaren.data.checkout.fee.model.CalPayableResult
import com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult
import com.fensaren.data.checkout.model.AdditionalCostsListModel
import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.checkout.model.DiscountInfoModel
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.shop.model.TaxSettingModel
import com.fensaren.phone_checkout.checkout.model.SplitOrderType

/**
 * Holds what one checkout (the whole order, a split or a seat) is priced from; the subclasses
 * work out the amounts.
 */
abstract class BaseFeeCalculator {
    /**
     * Null until setOrderDetail is called; the getter returns whatever was last set, null
     * included.
     */
    private var orderDetail: PhoneParentOrderDetailModel? = null
    private var dishes: List<CheckoutSplitDishesModel> = emptyList()
    private var additionalCosts: List<CheckoutSplitAdditionalCostModel>? = null
    private var calcDiscountResult: CalcDiscountAmountResult? = null
    /**
     * Stays SplitOrderType.none until setSplitOrderType is called.
     */
    private var splitOrderType = SplitOrderType.none
    /**
     * A new calculator starts active and tax-included, with discounted and checkoutReset false.
     */
    private var active = true
    private var taxIncluded = true
    private var discounted = false
    private var checkoutReset = false
    /**
     * A fraction, not a percent: calculateFee multiplies by it directly and rounds half up, so an
     * amount of 25 at 0.5 gives Math.round(12.5) = 13, and at the default 0.0 every fee is 0.
     */
    private var feeRate = 0.0
    private var discountRate = 0.0
    /**
     * The package fee, temporary charge and amount are Long and start at 0.
     */
    private var packageFee = 0L
    private var temporaryChargeFee = 0L
    private var amount = 0L

    fun setOrderDetail(detail: PhoneParentOrderDetailModel?) { orderDetail = detail }
    fun getOrderDetail() = orderDetail
    fun setDishes(list: List<CheckoutSplitDishesModel>) { dishes = list }
    fun getDishes() = dishes
    fun setAdditionalCosts(list: List<CheckoutSplitAdditionalCostModel>?) { additionalCosts = list }
    fun getAdditionalCosts() = additionalCosts
    fun setCalcDiscountResult(result: CalcDiscountAmountResult?) { calcDiscountResult = result }
    fun getCalcDiscountResult() = calcDiscountResult
    fun setSplitOrderType(type: SplitOrderType) { splitOrderType = type }
    fun getSplitOrderType() = splitOrderType
    fun setActive(value: Boolean) { active = value }
    fun isActive() = active
    fun setTaxIncluded(value: Boolean) { taxIncluded = value }
    fun isTaxIncluded() = taxIncluded
    fun setDiscounted(value: Boolean) { discounted = value }
    fun isDiscounted() = discounted
    fun setCheckoutReset(value: Boolean) { checkoutReset = value }
    fun isCheckoutReset() = checkoutReset
    fun setFeeRate(rate: Double) { feeRate = rate }
    fun getFeeRate() = feeRate
    fun setDiscountRate(rate: Double) { discountRate = rate }
    fun getDiscountRate() = discountRate
    fun setPackageFee(fee: Long) { packageFee = fee }
    fun getPackageFee() = packageFee
    fun setTemporaryChargeFee(fee: Long) { temporaryChargeFee = fee }
    fun getTemporaryChargeFee() = temporaryChargeFee
    fun setAmount(value: Long) { amount = value }
    fun getAmount() = amount

    /** The fee at feeRate (a fraction) on amount, to whole units. */
    fun calculateFee(amount: Long): Long = Math.round(amount * feeRate)

    /**
     * Kotlin takes the default true from this declaration for every call that omits the argument,
     * and overrides may not declare a default of their own.
     */
    abstract fun buildPayableResult(isCalcOrderDiscount: Boolean = true): CalPayableResult
    abstract fun getDishesSubtotal(): Long
    /**
     * Returns the same CalcDiscountAmountResult type that setCalcDiscountResult stores, so a
     * subclass result can be kept on this calculator.
     */
    abstract fun calcOrderDiscount(discountType: String, discountValue: String, isDishesInclusiveTax: Boolean): CalcDiscountAmountResult
    /**
     * Turns the split's additional cost entries into the list model used for display or payment,
     * one call per cost list.
     */
    abstract fun buildAdditionalCosts(costList: List<CheckoutSplitAdditionalCostModel>): List<AdditionalCostsListModel>
    /**
     * Nullable, so a checkout may have no service fee cost entry.
     */
    abstract fun getServiceFeeCost(): AdditionalCostsListModel?
    abstract fun calcSubtotal(specialDiscount: Long): Long
    abstract fun getAdjustedTotal(): Long
    /**
     * taxSetting may be null, so overrides must handle a missing shop tax setting.
     */
    abstract fun buildDiscountInfo(reasonText: String, discountOtherReason: String, taxSetting: TaxSettingModel?): DiscountInfoModel
    /**
     * Both payable and roundPrice are Long amounts; the override decides how the rounding amount
     * is applied.
     */
    abstract fun addRoundPrice(payable: Long, roundPrice: Long): Long
}
