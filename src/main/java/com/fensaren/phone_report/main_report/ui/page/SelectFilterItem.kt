/*
 * Handles a tap on a shop filter row: passes the row's value to the view model, then hides the
 * sheet.
 */
package com.fensaren.phone_report.main_report.ui.page

import android.content.Context
import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_report.main_report.model.ReportPageFilterBarStateModel
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SelectFilterItem(
    private val model: NewReportViewModel,
    private val context: Context,
    private val filterBarState: ReportPageFilterBarStateModel,
    private val ref: Ref.ObjectRef<String>,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState,
) : Function1<Int, Unit> {
    override fun invoke(index: Int) {
        // An out-of-range index throws here.
        val itemModel = filterBarState.shopDataList[index]
        // value must hold a String or the cast throws; ref.element is read at tap time, so later
        // writes are seen.
        model.selectShop(context, itemModel.value as String, ref.element)
        scope.launch { state.hide() }
    }
}
