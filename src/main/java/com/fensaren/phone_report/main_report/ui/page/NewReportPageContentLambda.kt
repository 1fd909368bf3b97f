/*
 * Builds the new-report page body as a full-size Compose column whose section is picked by the
 * report type read from the view model. Construction captures the view model, page-name holders,
 * scope, context, filter-bar state and sheet state, and invoke hands them to action objects that
 * the chosen section receives. Both order sections share one PageNameSelectAction built from all
 * of these, while attendance gets three actions built from the page-name state, scope and sheet
 * state only.
 */
package com.fensaren.phone_report.main_report.ui.page

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.fensaren.phone_report.main_report.model.ReportPageFilterBarStateModel
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import reportfilter.ComposeSpacer

/**
 * pageName is a mutable holder and pageNameState a Compose state, so both can be changed through
 * the actions built here.
 */
internal class NewReportPageContentLambda(
    private val viewModel: NewReportViewModel,
    private val pageName: Ref.ObjectRef<String>,
    private val pageNameState: MutableState<String>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val filterBarState: ReportPageFilterBarStateModel,
    private val sheetState: ModalBottomSheetState,
) {

    @Composable
    fun invoke() {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The spacer comes before the type check, so a report type matching none of the three
            // strings leaves the column holding only this spacer.
            ComposeSpacer()
            // The action object is rebuilt on every run of invoke, each time from the current
            // constructor values.
            val requestPageActions = PageNameSelectAction(
                viewModel,
                pageName,
                pageNameState,
                scope,
                context,
                filterBarState,
                sheetState
            )
            // Shows the section that matches the selected report type
            when (viewModel.selectedReportType().value) {
                "online_orders" -> {
                    OnlineOrdersSection(
                        requestPageActions = requestPageActions,
                    )
                }

                "in_store_orders" -> {
                    InStoreOrdersSection(
                        requestPageActions = requestPageActions,
                    )
                }
                "attendance" -> {
                    // The three attendance actions take the same three arguments and are passed
                    // positionally, so their order must match AttendanceReportPage's parameters.
                    val attendanceShopSelectAction = AttendanceShopSelectAction(
                        pageNameState,
                        scope,
                        sheetState,
                    )
                    val attendanceRoleSelectAction = AttendanceRoleSelectAction(
                        pageNameState,
                        scope,
                        sheetState,
                    )
                    val attendanceAccountSelectAction = AttendanceAccountSelectAction(
                        pageNameState,
                        scope,
                        sheetState,
                    )
                    AttendanceReportPage(
                        attendanceShopSelectAction,
                        attendanceRoleSelectAction,
                        attendanceAccountSelectAction,
                    )
                }
            }
        }
    }
}
