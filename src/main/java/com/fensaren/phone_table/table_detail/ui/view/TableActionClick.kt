/*
 * Forwards a click straight to the view model's urge call and adds no checks or state changes of
 * its own.
 */
package com.fensaren.phone_table.table_detail.ui.view

import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel

class TableActionClick(private val viewModel: TableDetailViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.urge()
    }
}
