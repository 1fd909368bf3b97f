/*
 * Edits a single kitchen-receipt rule. The KitchenReceiptModel passed under "kitchen_receipt"
 * seeds the view model. Choosing products opens KitchenReceiptSelectProductActivity with the
 * current spu and category lists, and its answer comes back through setProducts. Saving returns
 * viewModel.result() under "result" with RESULT_OK and closes the screen.
 */
package com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_printer.bluetooth_printer.printer.model.KitchenReceiptModel
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.KitchenReceiptViewModel
import com.fensaren.phone_printer.printer_receipt.ui.page.KitchenReceiptPage
import dagger.hilt.android.AndroidEntryPoint

/** One kitchen-receipt rule of a printer; the rule goes back to the printer page (request 260, extra "result") on save. */
@AndroidEntryPoint
@Route(path = "/phone_printer/kitchen_receipt")
class KitchenReceiptActivity : Hilt_KitchenReceiptActivity() {
    private val viewModel by viewModels<KitchenReceiptViewModel>()

    /**
     * Registered as a field so it exists before the activity starts. A result without data or
     * without RESULT_OK changes nothing, and a missing list arrives as empty.
     */
    private val selectProducts = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data ?: return@registerForActivityResult
        if (result.resultCode == Activity.RESULT_OK) {
            viewModel.setProducts(data.getStringArrayListExtra("spu_list").orEmpty(), data.getStringArrayListExtra("category_list").orEmpty())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The as? cast turns a missing extra, or one of another type, into null.
        viewModel.init(intent.getSerializableExtra("kitchen_receipt") as? KitchenReceiptModel)
        setContent {
            KitchenReceiptPage(
                onSelectProducts = {
                    selectProducts.launch(
                        Intent(this, KitchenReceiptSelectProductActivity::class.java)
                            .putStringArrayListExtra("spu_list", ArrayList(viewModel.spuList))
                            .putStringArrayListExtra("category_list", ArrayList(viewModel.categoryList))
                    )
                },
                onSave = {
                    setResult(Activity.RESULT_OK, Intent().putExtra("result", viewModel.result()))
                    finish()
                },
            )
        }
    }
}
