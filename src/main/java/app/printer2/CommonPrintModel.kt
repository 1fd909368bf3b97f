/*
 * Describes one printable element: its type, its text or base64 image payload, and its size,
 * alignment and bold settings. The `models` children are printed together on one line when the
 * type is `Tests`.
 */
package app.printer2

import com.fensaren.data.printer.common_template.CommonPrintType

data class CommonPrintModel(
    var type: CommonPrintType = CommonPrintType.Test,
    var content: String = "",
    val scaleWidth: Int = 0,
    val scaleHeight: Int = 0,
    var align: String = "left",
    val bold: Boolean = false,
    val rowWeight: Int = 0,
    val strikeThrough: Boolean = false,
    val models: MutableList<CommonPrintModel> = mutableListOf(),
    var arStr: String? = null,
    var indentNumber: Int = 0,
    val graphPrintTextSize: Float = 24f, // 统一文本打印Graph字号
    var graphContentTrim: Boolean = true, // 文本打印裁剪两端的空格
    var graphContentNoWrap: Boolean = false, // 文本不换行
)
