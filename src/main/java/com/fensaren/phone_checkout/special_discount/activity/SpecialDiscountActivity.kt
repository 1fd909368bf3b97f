/*
 * Builds the special discount screen from JSON input. The dish list and the discount settings are
 * parsed into model lists and handed to the view model along with the two flags, once per fresh
 * start. The page then works on the view model's copy.
 */
package com.fensaren.phone_checkout.special_discount.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.shop.model.SpecialDiscountSettingModel
import com.fensaren.phone_checkout.special_discount.ui.page.SpecialDiscountPage
import com.fensaren.phone_checkout.special_discount.view_model.SpecialDiscountViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * Special discounts per dish unit; the dishes come in and go back (result "dish_list") as JSON.
 */
@Route(path = "/phone_checkout/special_discount")
@AndroidEntryPoint
class SpecialDiscountActivity(
    @Autowired(name = "dish_list") @JvmField var dishList: String? = null,
    @Autowired(name = "special_discount_setting_list") @JvmField var settingList: String? = null,
    @Autowired(name = "is_fee_v2") @JvmField var isFeeV2: Boolean = false,
    @Autowired(name = "is_dishes_inclusive_tax") @JvmField var isDishesInclusiveTax: Boolean = false,
) : Hilt_SpecialDiscountActivity() {
    val viewModel: SpecialDiscountViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A view model from viewModels() survives recreation and keeps the user's edits. Loading
        // again after a configuration change would overwrite them, so this runs only when there is
        // no saved state.
        if (savedInstanceState == null) {
            // The injected string comes first, then the intent extra, then "[]". Missing input
            // therefore parses to an empty list, and a null parse result is turned into an empty
            // list by orEmpty below.
            val dishes: List<CheckoutSplitDishesModel>? = GsonUtils.fromJson(
                dishList ?: intent.getStringExtra("dish_list") ?: "[]", GsonUtils.getListType(CheckoutSplitDishesModel::class.java))
            val settings: List<SpecialDiscountSettingModel>? = GsonUtils.fromJson(
                settingList ?: intent.getStringExtra("special_discount_setting_list") ?: "[]", GsonUtils.getListType(SpecialDiscountSettingModel::class.java))
            // For each flag the intent extra wins, and the injected field only serves as the
            // default when the extra is absent. The arguments are passed in this order: fee flag,
            // inclusive-tax flag, settings, dishes.
            viewModel.load(
                intent.getBooleanExtra("is_fee_v2", isFeeV2),
                intent.getBooleanExtra("is_dishes_inclusive_tax", isDishesInclusiveTax),
                settings.orEmpty(),
                dishes.orEmpty()
            )
        }
        setContent { SpecialDiscountPage() }
    }
}
