/*
 * Handles the choice of a report page name. If the view model needs a shop and every shop is
 * selected, it stores the name, switches the shared bottom sheet to shop selection and opens that
 * sheet. Otherwise it opens the report right away for the first selected shop id. The pending name
 * is kept in a Ref holder passed in from outside, so any code holding the same Ref sees the stored
 * name.
 */
package com.fensaren.phone_report.main_report.ui.page

import android.content.Context
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.fensaren.phone_report.main_report.model.ReportPageFilterBarStateModel
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PageNameSelectAction(
    private val viewModel: NewReportViewModel,
    private val pageNameHolder: Ref.ObjectRef<String>,
    private val selectedPage: MutableState<String>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val filterBar: ReportPageFilterBarStateModel,
    private val sheetState: ModalBottomSheetState
) : (String) -> Unit {
    override fun invoke(pageName: String) {
        // With all shops selected, remember the page and ask for a single shop first
        if (viewModel.needSelectShop() && viewModel.selectedShops().isSelectedAll()) {
            // This overwrites any earlier pending name, so only the latest pick is kept.
            pageNameHolder.element = pageName
            selectedPage.value = "select_shop"
            scope.launch { SelectShopSheetShowTask(sheetState).run() }
        } else {
            // selectedShopIdList must be non-empty because first() throws on an empty list; when
            // several shops are selected, only the first id is used.
            viewModel.openReportPage(context, filterBar.selectedShopIdList.first(), pageName)
        }
    }
}
