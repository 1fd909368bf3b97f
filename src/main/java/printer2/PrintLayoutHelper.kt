/*
 * Builds receipt layouts by appending print models to a list the caller owns: dividers, single
 * text lines, and two- or three-column rows. A column row is one parent model holding child text
 * models. Each function adds exactly one CommonPrintModel and returns nothing, so the order of
 * calls is the order the lines appear in the list. JvmName exposes these top-level functions to
 * Java as static methods of PrintLayoutHelper.
 */
@file:JvmName("PrintLayoutHelper")

package printer2

import app.printer2.CommonPrintModel
import com.fensaren.data.printer.common_template.CommonPrintType

fun addDivider(models: MutableList<CommonPrintModel>){
    models.add(CommonPrintModel(content = "---------", scaleHeight = 1, align = "center"))
}

/**
 * Unlike the column rows, this function defaults scaleHeight to 1 while scaleWidth stays 0, and
 * type defaults to CommonPrintType.Test.
 */
fun addTextLine(models: MutableList<CommonPrintModel>, contentText : String, align:String = "left" ,type: CommonPrintType = CommonPrintType.Test, scaleHeight: Int = 1,  scaleWidth: Int = 0, bold:Boolean = false){
    models.add(CommonPrintModel(type = type, content = contentText, scaleWidth = scaleWidth, scaleHeight = scaleHeight, align = align, bold = bold))
}

/**
 * The parameters run left, right, middle, but the children are stored left, middle, right, so
 * callers passing positional arguments must follow the parameter order. Each child has type Test,
 * and every scale height defaults to 0.
 */
fun addThreeColumnRow(
    models: MutableList<CommonPrintModel>,
    leftContentText: String,
    leftAlign: String = "left", 
    rightContentText: String,
    rightAlign: String = "right",
    middleContentText: String,
    middleAlign: String = "center",
    leftScaleHeight: Int = 0,
    middleScaleHeight: Int = 0,
    rightScaleHeight: Int = 0,
    type: CommonPrintType = CommonPrintType.Tests
) {
    val parentModel = CommonPrintModel(
        type = type,
        models = mutableListOf(
            CommonPrintModel(
                type = CommonPrintType.Test,
                content = leftContentText,
                scaleHeight = leftScaleHeight,
                align = leftAlign
            ),
            CommonPrintModel(
                type = CommonPrintType.Test,
                content = middleContentText,
                scaleHeight = middleScaleHeight,
                align = middleAlign
            ),
            CommonPrintModel(
                type = CommonPrintType.Test,
                content = rightContentText,
                scaleHeight = rightScaleHeight,
                align = rightAlign
            )
        )
    )
    models.add(parentModel)
}

/**
 * Same layout as addThreeColumnRow with two children, left then right.
 */
fun addTwoColumnRow(
    models: MutableList<CommonPrintModel>,
    leftContentText: String,
    leftAlign: String = "left",
    rightContentText: String,
    rightAlign: String = "right",
    leftScaleHeight: Int = 0,
    rightScaleHeight: Int = 0,
    type: CommonPrintType = CommonPrintType.Tests
) {
    val parentModel = CommonPrintModel(
        type = type,
        models = mutableListOf(
            CommonPrintModel(
                type = CommonPrintType.Test,
                content = leftContentText,
                scaleHeight = leftScaleHeight,
                align = leftAlign
            ),
            CommonPrintModel(
                type = CommonPrintType.Test,
                content = rightContentText,
                scaleHeight = rightScaleHeight,
                align = rightAlign
            )
        )
    )
    models.add(parentModel)
}
