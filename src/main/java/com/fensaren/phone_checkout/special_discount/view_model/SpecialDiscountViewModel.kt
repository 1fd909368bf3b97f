/*
 * Holds the state for a screen that applies special discounts to checkout dishes and hands the
 * edited list back to the calling activity. load copies the incoming dishes, gives each a fresh
 * uid, splits any quantity above one into single-unit sub_items and computes the total. Toggling
 * selection fills selectedDishMap by uid. applyDiscount and clearDishDiscount change
 * special_discount and then call rebuildDishList, which regroups rows, clears the selection and
 * recomputes totalAmount. finishWithResult serializes dishList to JSON as the activity result.
 */
package com.fensaren.phone_checkout.special_discount.view_model

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import app.checkout.calc.priceOfDish
import app.checkout.calc.sumDiscountAmount
import app.format.MoneyFormatter
import checkout.fee.CalcFeeUtils
import checkout.fee.PayableCalculator
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.checkout.model.SpecialDiscountModel
import com.fensaren.data.checkout.model.getBeforeTax
import com.fensaren.data.shop.model.SpecialDiscountSettingModel
import util.orFalse
import java.math.BigDecimal
import java.util.UUID

class SpecialDiscountViewModel : ViewModel() {


    /**
     * Set only by load and passed to sumDiscountAmount, so the total is computed on the same tax
     * basis as the incoming list.
     */
    var taxIncluded = false
        private set

    /**
     * Chooses which calculation path applyDiscount uses for every selected dish.
     */
    private var feeV2Enabled = false

    var discountSettings: List<SpecialDiscountSettingModel>? = null
        private set

    val dishList = mutableStateListOf<CheckoutSplitDishesModel>()

    val totalAmount = mutableStateOf(0L)

    val calculator: PayableCalculator by lazy { PayableCalculator() }

    /**
     * Keyed by dish uid, so picking the same dish twice keeps one entry; rebuildDishList empties
     * it after each discount change.
     */
    val selectedDishMap = mutableStateMapOf<String, CheckoutSplitDishesModel>()

    /**
     * Removing the discount lets rebuildDishList merge this dish back into a matching undiscounted
     * row.
     */
    fun clearDishDiscount(dish: CheckoutSplitDishesModel) {
        processing.value = true
        dish.special_discount = null
        this.rebuildDishList()

    }


    fun updateTotal() {
        totalAmount.value = this.dishList.sumDiscountAmount(this.taxIncluded)
    }


    val processing = mutableStateOf(false)


    /***
     * build sub items
     */
    fun addDish(list: MutableList<CheckoutSplitDishesModel>, dishModel: CheckoutSplitDishesModel) {
        // A row matches only when order, name, spec and extras are equal, both sides have no
        // discount and the incoming dish is not itself grouped.
        var exist = list.firstOrNull { row ->
            row.sub_order_id == dishModel.sub_order_id &&
                    row.spu_name == dishModel.spu_name &&
                    row.spec_name == dishModel.spec_name &&
                    row.extra_needing_list == dishModel.extra_needing_list &&
                    row.extra_option_list == dishModel.extra_option_list &&
                    row.special_discount == null &&
                    dishModel.special_discount == null &&
                    dishModel.sub_items == null
        }
        if (exist != null) {

            // Example: a matching row of quantity 1 with no sub_items gets two fresh copies and
            // quantity 2; the next match appends a third copy and sets quantity to 3. The incoming
            // dish is not stored, only copies of the existing row.
            if (exist.sub_items == null) {
                exist.sub_items = mutableListOf(
                    exist.copy(quantity = 1, uid = UUID.randomUUID().toString(), sub_items = null),
                    exist.copy(quantity = 1, uid = UUID.randomUUID().toString(), sub_items = null)
                )
                exist.quantity = 2
            } else {
                exist.sub_items!!.add(exist.copy(quantity = 1, uid = UUID.randomUUID().toString(), sub_items = null))
                exist.quantity = (exist.quantity ?: 1) + 1
            }
        } else {
            // A grouped dish is flattened by adding each sub item separately, so discounted units
            // split out and undiscounted ones regroup.
            if (dishModel.sub_items == null) {
                list.add(dishModel)
            } else {
                dishModel.sub_items!!.forEach { subItem ->
                    this.addDish(list, subItem)
                }
            }
        }
    }


    /**
     * Call this before the selection or discount methods, since it resets dishList, the settings
     * and the flags they depend on.
     */
    fun load(
        feeV2Enabled: Boolean,
        taxIncluded: Boolean,
        paramsDiscountSettingList: List<SpecialDiscountSettingModel>,
        paramsDishList: List<CheckoutSplitDishesModel>
    ) {

        this.feeV2Enabled = feeV2Enabled
        this.taxIncluded = taxIncluded
        this.discountSettings = paramsDiscountSettingList
        this.dishList.clear()
        paramsDishList.forEach {
            this.dishList.add(
                it.copy(
                    uid = UUID.randomUUID().toString(),
                    sub_items = if ((it.quantity ?: 0) > 1) {
                        (0 until it.quantity!!).map { sub ->
                            it.copy(
                                uid = UUID.randomUUID().toString(),
                                quantity = 1,
                                sub_items = null
                            )
                        }.toMutableList()
                    } else {
                        null
                    }

                )
            )
        }
        this.updateTotal()
    }

    /**
     * Built once from MoneyFormatter's decimal places and separator and used only by the non-V2
     * calculation.
     */
    private val currencySetting: CurrencySetting =
        CurrencySetting(
            MoneyFormatter.decimalPlaces,
            MoneyFormatter.decimalSeparator
        )

    fun toggleSelectedDishes(items: List<CheckoutSplitDishesModel>) {
        var selectedKeys =
            selectedDishMap.keys.toList()
        val relativeUids = items.map { it.uid }
        // If every given uid is already selected, or the list is empty, all are deselected;
        // otherwise all are selected. Example: with 2 of 3 selected, the tap selects all 3.
        if (relativeUids.isEmpty() || relativeUids.all { selectedKeys.contains(it) }) {
            items.forEach {
                this.selectedDishMap.remove(it.uid)
            }
        } else {
            items.forEach {
                this.selectedDishMap[it.uid] = it
            }

        }

    }


    fun toggleSelectedDish(subItem: CheckoutSplitDishesModel) {
        if (this.selectedDishMap.containsKey(subItem.uid)) {
            this.selectedDishMap.remove(subItem.uid)
        } else {
            this.selectedDishMap[subItem.uid] = subItem
        }
    }


    /**
     * Rows are fed through addDish into a new list, so grouping always reflects the current
     * discounts.
     */
    fun rebuildDishList() {
        val newDishList = mutableListOf<CheckoutSplitDishesModel>()
        this.dishList.forEach {
            addDish(newDishList, it)
        }

        this.dishList.clear()
        this.dishList.addAll(newDishList)
        this.selectedDishMap.clear()
        this.updateTotal()

    }

    /**
     * The caller reads the JSON list under the extra key "dish_list".
     */
    fun finishWithResult(activity: Activity) {
        activity.setResult(
            Activity.RESULT_OK,
            Intent().putExtra(
                "dish_list",
                GsonUtils.toJson(this.dishList)
            )
        )

        activity.finish()
    }


    fun applyDiscount(settingModel: SpecialDiscountSettingModel) {


        this.processing.value = true

        selectedDishMap.values.forEach { dish ->
            if (feeV2Enabled) {
                // For the amount type, value is passed as a Long; otherwise it is a percent, so
                // value 15 gives a rate of 0.15. Quantity is always 1 here.
                val discountCalc =
                    if (settingModel.type == "special_discount_amount") {
                        this.calculator.calcDishDiscountByAmount(
                            dish.priceOfDish().toDouble(),
                            BigDecimal.valueOf(1),
                            settingModel.value.toLong()
                        )
                    } else this.calculator.calcDishDiscountByRate(
                        dish.priceOfDish().toDouble(),
                        BigDecimal.valueOf(1),
                        (0.01 * settingModel.value.toDouble())
                    )
                // This path stores both rounded and unrounded amounts, and sets the two following
                // amount fields to 0.
                dish.special_discount = SpecialDiscountModel(
                    settingModel.name,
                    settingModel.type,
                    settingModel.value,
                    discountCalc.amountAfterRound,
                    0L,
                    0L,
                    isFeeV2 = feeV2Enabled,
                    amountBeforeRound = discountCalc.amountBeforeRound
                )

            } else {


                // This path uses the price before tax and the item's tax, with a missing tax taken
                // as 0 and a missing is_discounted flag taken as false.
                val discountCalc = CalcFeeUtils.calcSpecialAmount(
                    settingModel.type,
                    settingModel.value,
                    dish.getBeforeTax(),
                    dish.dishesItem?.fare?.item_price_tax
                        ?: 0L,
                    dish.dishesItem?.fare?.tax?.is_discounted.orFalse(),
                    this.currencySetting,
                )

                dish.special_discount =
                    SpecialDiscountModel(
                        settingModel.name,

                        settingModel.type,
                        settingModel.value,
                        discountCalc.discount,
                        discountCalc.taxDicount,
                        discountCalc.total,
                        isFeeV2 = feeV2Enabled
                    )
            }

        }

        // Regrouping splits the newly discounted dishes from their former groups and clears the
        // selection.
        this.rebuildDishList()
    }
}
