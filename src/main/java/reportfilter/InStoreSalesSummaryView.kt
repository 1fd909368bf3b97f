/*
 * Renders the in-store sales summary section of a report: a title, then a body chosen by the
 * shared report view model's load state. When loading is complete, it shows gross, net and total
 * sales rows. Clicking a row stores a key in local state, and that key picks which breakdown is
 * passed to StatisticDetailView. Each breakdown lists component amounts read from the summary's
 * fields, plus a total read straight from the matching summary field, so the listed parts are
 * never added up here. Closing a breakdown clears the key, which removes the breakdown from
 * composition.
 */
package reportfilter

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.view.LoadingIndicator
import com.fensaren.phone_report.R
import com.fensaren.phone_report.main_report.model.InStoreSalesSummaryItemModel
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import util.BoolUtils
import kotlin.math.abs

/**
 * Takes no parameters. All figures come from the view model, and the only local state is which
 * breakdown is open.
 */
@Composable
fun InStoreSalesSummaryView() {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so this reads the
    // same loadState, summary and tax flag that other code on that owner fills in.
    val newReportViewModel: NewReportViewModel = viewModel()

    // An empty string means no breakdown is open. The row clicks set "gross_sales", "net_sales" or
    // "total_sales", and any other value matches no branch below, so nothing is shown. Because it
    // is kept only with remember, the open breakdown is lost whenever this composable leaves
    // composition.
    var selectedDetail by remember { mutableStateOf("") }
    // White background with padding only at the bottom (24 dp); the spacing between rows comes
    // from each row's own PaddingValues.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(top = 0.dp, start = 0.dp, end = 0.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The title is drawn for every load state, including NoLoading, Empty and Error.
        SectionTitle(
            stringResource(R.string.print_sales_summary)
        )
        // Exactly one branch renders under the title, and NoLoading adds nothing, so only the
        // title is visible in that state.
        when (newReportViewModel.loadState.value) {
            LoadState.NoLoading -> {}
            LoadState.Loading -> {
                LoadingIndicator(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .height(174.dp)
                )
            }

            LoadState.Completed -> {
                // If either the summary or its sales_summary is null, the completed state shows
                // only the title, with no rows and no empty placeholder.
                val completedOrderSummary = newReportViewModel.completedOrderSummary
                // Each row shows its summary field, with null shown as 0. The first row has no top
                // padding, while the next two get 12 dp.
                completedOrderSummary?.sales_summary?.let { salesSummary ->
                    SummaryRow(
                        label = stringResource(R.string.print_gross_sales),
                        iconRes = 0,
                        value = salesSummary.gross_sales ?: 0,
                        padding = PaddingValues(
                            top = 0.dp, start = 16.dp, end = 16.dp, bottom = 0.dp
                        ),
                        showArrow = true,
                        onClick = {
                            selectedDetail = "gross_sales"
                        }
                    )
                    SummaryRow(
                        label = stringResource(R.string.print_net_sales),
                        iconRes = 0,
                        value = salesSummary.net_sales ?: 0,
                        padding = PaddingValues(
                            top = 12.dp, start = 16.dp, end = 16.dp, bottom = 0.dp
                        ),
                        showArrow = true,
                        onClick = {
                            selectedDetail = "net_sales"
                        }
                    )
                    SummaryRow(
                        label = stringResource(R.string.print_total_sales),
                        iconRes = 0,
                        value = salesSummary.total_sales ?: 0,
                        padding = PaddingValues(
                            top = 12.dp, start = 16.dp, end = 16.dp, bottom = 0.dp
                        ),
                        showArrow = true,
                        onClick = {
                            selectedDetail = "total_sales"
                        }
                    )

                    // Because this reads local state, a row click or a close recomposes and swaps
                    // the breakdown. A breakdown can only appear while the state is Completed and
                    // sales_summary is non-null.
                    when (selectedDetail) {
                        "gross_sales" -> {
                            // The gross breakdown starts with the product and extra-needing
                            // totals, each null read as 0.
                            val itemArray =
                                mutableListOf(
                                    InStoreSalesSummaryItemModel(
                                        stringResource(R.string.print_product),
                                        salesSummary.product_sales_total ?: 0
                                    ),
                                    InStoreSalesSummaryItemModel(
                                        stringResource(R.string.print_extra_needing),
                                        salesSummary.extra_needing_sales_total ?: 0
                                    )
                                )
                            // Only when BoolUtils.isTrue does not accept taxIncluded is each dish
                            // tax appended as its own line, in list order. Otherwise no tax lines
                            // are listed, and a null tax list adds none either way.
                            if (!BoolUtils.isTrue(newReportViewModel.taxIncluded.value)) {
                                salesSummary.dishes_taxes?.forEach { tax ->
                                    itemArray.add(
                                        InStoreSalesSummaryItemModel(tax.name, tax.amount)
                                    )
                                }
                            }
                            // Sums every dish tax amount as a Long, giving 0 for a null or empty
                            // list; for amounts 30 and 20 the sum is 50. It is computed whatever
                            // the tax flag is, but it is only used together with that flag below.
                            val dishTaxSum =
                                salesSummary.dishes_taxes?.map { it.amount }?.fold(0L) { acc, amount -> acc + amount }
                                    ?: 0L
                            // The tax term is appended to the formula only when tax lines are
                            // listed and they sum above zero. For example, with tax not included
                            // and taxes of 30 and 20, the subtitle ends with the tax term; an
                            // empty list or a zero sum leaves just product plus extra needing.
                            val includeTaxUnit =
                                if (!BoolUtils.isTrue(newReportViewModel.taxIncluded.value) && dishTaxSum > 0) (" + " + stringResource(
                                    R.string.print_tax
                                )) else ""
                            // onClose clears selectedDetail, which is the only path in this view
                            // that closes a breakdown. The same applies to the other two
                            // breakdowns.
                            StatisticDetailView(
                                title = stringResource(R.string.print_gross_sales),
                                subTitle = stringResource(R.string.print_gross_sales) + " = " + stringResource(
                                    R.string.print_product
                                ) + " + " + stringResource(
                                    R.string.print_extra_needing
                                ) + includeTaxUnit,
                                items = itemArray,
                                totalItem = InStoreSalesSummaryItemModel(
                                    stringResource(R.string.print_gross_sales),
                                    salesSummary.gross_sales ?: 0,
                                ),
                                onClose = {
                                    selectedDetail = ""
                                }
                            )
                        }

                        "net_sales" -> {
                            // The net breakdown lists gross sales, then the order discount flagged
                            // as a subtraction, with null read as 0.
                            val itemArray =
                                mutableListOf(
                                    InStoreSalesSummaryItemModel(
                                        stringResource(R.string.print_gross_sales),
                                        salesSummary.gross_sales ?: 0
                                    ),
                                    InStoreSalesSummaryItemModel(
                                        stringResource(R.string.pay_order_discount),
                                        salesSummary.discount_total ?: 0,
                                        isSubtraction = true
                                    )
                                )
                            // Each special discount becomes another subtracted line, in list
                            // order; a null list adds none. The subtitle below names a single
                            // discount term however many lines are listed.
                            salesSummary.special_discount_list?.forEach { discount ->
                                itemArray.add(
                                    InStoreSalesSummaryItemModel(
                                        discount.name,
                                        discount.amount,
                                        isSubtraction = true
                                    )
                                )
                            }
                            // The total line shows net_sales from the summary, not a value worked
                            // out from the lines above.
                            StatisticDetailView(
                                title = stringResource(R.string.print_net_sales),
                                subTitle = stringResource(R.string.print_net_sales) + " = " + stringResource(
                                    R.string.print_gross_sales
                                ) + " - " + stringResource(R.string.print_discount),
                                items = itemArray,
                                totalItem =
                                    InStoreSalesSummaryItemModel(
                                        stringResource(R.string.print_net_sales),
                                        salesSummary.net_sales ?: 0,
                                    ),
                                onClose = {
                                    selectedDetail = ""
                                }
                            )
                        }

                        "total_sales" -> {
                            // The total breakdown lists its lines in a fixed order: net sales,
                            // service fee, packing fee, additional costs, temporary charge, then
                            // round down.
                            val itemArray = ArrayList<InStoreSalesSummaryItemModel>()
                            itemArray.add(
                                InStoreSalesSummaryItemModel(
                                    stringResource(R.string.print_net_sales),
                                    salesSummary.net_sales ?: 0,
                                )
                            )
                            // The service fee is listed only when it is non-null and above zero;
                            // zero or negative values are left out.
                            salesSummary.service_fee_total?.let { serviceFee ->
                                if (serviceFee > 0) {
                                    itemArray.add(
                                        InStoreSalesSummaryItemModel(
                                            stringResource(R.string.common_service_fee_no_tax),
                                            serviceFee,
                                        )
                                    )
                                }
                            }
                            // The packing fee follows the same rule: it is listed only when
                            // non-null and above zero.
                            salesSummary.package_fee_total?.let { packageFee ->
                                if (packageFee > 0) {
                                    itemArray.add(
                                        InStoreSalesSummaryItemModel(
                                            stringResource(R.string.common_packing_fee),
                                            packageFee
                                        )
                                    )
                                }
                            }
                            // Each additional cost with an amount above zero is listed under its
                            // own name, in list order. Zero or negative amounts and a null list
                            // add nothing.
                            salesSummary.additional_costs_total_list?.forEach { additionalCosts ->
                                if (additionalCosts.amount > 0) {
                                    itemArray.add(
                                        InStoreSalesSummaryItemModel(
                                            additionalCosts.name,
                                            additionalCosts.amount,
                                        )
                                    )
                                }
                            }
                            // Unlike the fees above, the temporary charge is always listed,
                            // showing 0 when null.
                            itemArray.add(
                                InStoreSalesSummaryItemModel(
                                    stringResource(R.string.print_temporary_charge),
                                    salesSummary.temporary_charge_total ?: 0,
                                )
                            )
                            // Shown as an absolute amount; the sign decides whether it is subtracted
                            val roundDownTotal = salesSummary.round_down_total ?: 0L
                            // A round_down_total of 30 shows 30 marked as subtracted, while -30
                            // shows 30 unmarked, so it reads as added. Zero is marked as a
                            // subtraction. This is the only line passed canOmit = true; how that
                            // flag is handled is up to StatisticDetailView.
                            itemArray.add(
                                InStoreSalesSummaryItemModel(
                                    stringResource(R.string.print_round_down),
                                    abs(roundDownTotal),
                                    isSubtraction = roundDownTotal >= 0,
                                    canOmit = true
                                )
                            )
                            // The subtitle groups the service, packing and additional-cost lines
                            // under one extra-fee term. The total line shows total_sales from the
                            // summary.
                            StatisticDetailView(
                                title = stringResource(R.string.print_total_sales),
                                subTitle = stringResource(R.string.print_total_sales) + " = " +
                                        stringResource(R.string.print_net_sales) + " + " +
                                        stringResource(R.string.print_extra_fee) + " + " +
                                        stringResource(R.string.print_temporary_charge) + " + " +
                                        stringResource(R.string.print_round_down),
                                items = itemArray,
                                totalItem =
                                    InStoreSalesSummaryItemModel(
                                        stringResource(R.string.print_total_sales),
                                        salesSummary.total_sales ?: 0,
                                    ),
                                onClose = {
                                    selectedDetail = ""
                                }
                            )
                        }
                    }

                }
            }

            // Empty and Error share one 200 dp placeholder, so this view shows a failed load the
            // same way as a load with no data.
            LoadState.Empty, LoadState.Error -> {
                EmptyStatePlaceholder(height = 200.dp)
            }
        }
    }
}
