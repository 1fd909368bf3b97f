/*
 * Describes a receipt template as nested modules, display bodies, bodies and columns, and adds
 * extension functions that read a column's text, alignment, boldness and scale for printing.
 */
package com.fensaren.data.printer.model

import com.fensaren.export_db.entity.KitchenSetting

data class NewReceiptTemplateModel(val template_setting: TemplateSettingModel = TemplateSettingModel())

/**
 * getPrintDatas returns no receipts when no module here has status "on", even when the print data
 * map is not empty.
 */
data class TemplateSettingModel(val print_modules: List<PrintModuleModel> = emptyList())

data class PrintModuleModel(val status: String? = null, val display_body: List<PrintDisplayBodyModel>? = null)

data class PrintDisplayBodyModel(
    val id: String = "",
    val type: String? = null,
    val body: PrintBodyModel = PrintBodyModel(),
    val both_ends_extra_content: BothEndsExtraContentModel = BothEndsExtraContentModel(),
)

/**
 * Counts of split lines and blank lines printed above and below a display body; each defaults to
 * 0, which adds none.
 */
data class BothEndsExtraContentModel(
    val split_line_above: Int = 0,
    val blank_line_above: Int = 0,
    val blank_line_below: Int = 0,
    val split_line_below: Int = 0,
)

/**
 * A body can nest: header and body hold child PrintBodyModel entries of this same shape, so a
 * reader walks them recursively.
 */
data class PrintBodyModel(
    val status: String? = null,
    val type: String? = null,
    val data_key: String? = null,
    val columns: List<PrintColumnModel>? = null,
    val header: PrintBodyModel? = null,
    val body: List<PrintBodyModel>? = null,
    val space_between_items: Int? = null,
)

/**
 * Fields are var, so a column can be changed in place after it has been built.
 */
data class PrintColumnModel(
    var content: String = "",
    var status: String? = null,
    var alignment: String? = null,
    var indent_number: Int? = null,
    var pre_blank_space: Int = 0,
    var is_priority_change_column: Boolean? = null,
    var scale_width: Int = 0,
    var scale_height: Int = 0,
    var bold: Boolean = false,
)

fun PrintColumnModel.printContent(): String = content

fun PrintColumnModel.printAlignment(): String = alignment ?: "left"

fun PrintColumnModel.printBold(): Boolean = bold

fun PrintColumnModel.printScaleWidth(): Int = scale_width

fun PrintColumnModel.printScaleHeight(): Int = scale_height

// Double-width text takes two columns per character when the row is measured.
fun PrintColumnModel.printMaxScale(): Boolean = scale_width > 0

/**
 * The text size grows with the larger scale: scale_width 1 and scale_height 0 give 24 * (1 + 1) =
 * 48, and both 0 give 24.
 */
fun PrintColumnModel.bitmapPrintTextSize(): Float = 24f * (1 + maxOf(scale_width, scale_height))

/**
 * The data maps to print, one receipt each: the print content itself, or nothing when it is empty.
 */
fun TemplateSettingModel.getPrintDatas(
    printData: Map<String, Any>,
    kitchenSetting: KitchenSetting?,
    isDelivery: Boolean,
    isThirdDelivery: Boolean,
    platform: String,
): List<Map<String, Any>> = if (printData.isEmpty() || print_modules.none { it.status == "on" }) emptyList() else listOf(printData)
