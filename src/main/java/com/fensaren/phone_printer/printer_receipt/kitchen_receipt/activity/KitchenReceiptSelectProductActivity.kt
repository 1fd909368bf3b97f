/*
 * Seeds the view model from the "spu_list" and "category_list" extras and shows the selection
 * page. On save it returns both current selections under the same extra names with RESULT_OK and
 * closes. Leaving any other way sets no result.
 */
package com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.KitchenReceiptSelectProductViewModel
import com.fensaren.phone_printer.printer_receipt.ui.page.KitchenReceiptSelectProductPage
import dagger.hilt.android.AndroidEntryPoint

/** Chooses the products and categories of a kitchen-receipt rule; they go back as "spu_list" and "category_list". */
@AndroidEntryPoint
@Route(path = "/phone_printer/kitchen_receipt_select_product")
class KitchenReceiptSelectProductActivity : Hilt_KitchenReceiptSelectProductActivity() {
    /**
     * The page calls viewModel() inside this activity's content, which gives back this same
     * instance, so the ids passed to init are the ones the page shows.
     */
    private val viewModel by viewModels<KitchenReceiptSelectProductViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init ignores repeat calls, so a recreated activity keeps the choices made so far instead
        // of reading the intent again.
        viewModel.init(intent.getStringArrayListExtra("spu_list"), intent.getStringArrayListExtra("category_list"))
        setContent {
            KitchenReceiptSelectProductPage(onSave = {
                setResult(Activity.RESULT_OK, Intent()
                    .putStringArrayListExtra("spu_list", ArrayList(viewModel.selectedSpus))
                    .putStringArrayListExtra("category_list", ArrayList(viewModel.selectedCategories)))
                finish()
            })
        }
    }
}
