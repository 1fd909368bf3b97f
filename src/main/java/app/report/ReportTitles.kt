/*
 * Maps a report key to its localized title through StringUtils and Android string resources, and
 * returns an empty string for any unrecognized key.
 */
package app.report

import com.blankj.utilcode.util.StringUtils
import com.fensaren.phone_report.R

/**
 * Called on the key itself, as key.getReportTitle().
 */
fun String.getReportTitle(): String {
    // Matching is exact and case-sensitive. In-store and online keys for the same report share one
    // resource; for example, both tax keys give R.string.print_tax.
    return when(this){
        "in_store_product_report"-> {
            StringUtils.getString(R.string.report_product_report)
        }
        "in_store_category_report"-> {
            StringUtils.getString(R.string.report_category_report)
        }
        "in_store_completed_orders_summary"-> {
            StringUtils.getString(R.string.report_completed_orders_summary)
        }
        "in_store_special_case"-> {
            StringUtils.getString(R.string.report_special_case)
        }
        "in_store_tips_report"-> {
            StringUtils.getString(R.string.tips_tips_report)
        }
        "in_store_extra_option_report"-> {
            StringUtils.getString(R.string.common_extra_options_report)
        }
        "in_store_extra_needing_report"-> {
            StringUtils.getString(R.string.report_extra_needing_report)
        }
        "in_store_pay_in_pay_out"-> {
            StringUtils.getString(R.string.report_pay_in_pay_out)
        }
        "in_store_tax_report"-> {
            StringUtils.getString(R.string.print_tax)
        }
        "in_store_sales_summary"-> {
            StringUtils.getString(R.string.print_sales_summary)
        }
        "in_store_performance_report"-> {
            StringUtils.getString(R.string.report_in_store_performance_report)
        }


        "online_product_report"-> {
            StringUtils.getString(R.string.report_product_report)
        }
        "online_completed_orders_summary"-> {
            StringUtils.getString(R.string.report_completed_orders_summary)
        }
        "online_tax_report"-> {
            StringUtils.getString(R.string.print_tax)
        }
        "online_order_source"-> {
            StringUtils.getString(R.string.report_order_source_report)
        }
        "online_checkout_report"-> {
            StringUtils.getString(R.string.report_checkout_report)
        }
        "in_store_checkout_report"-> {
            StringUtils.getString(R.string.report_checkout_report)
        }
        else -> ""
    }
}
