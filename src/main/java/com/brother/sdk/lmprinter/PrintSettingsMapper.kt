/*
 * Copies the values held by a PrintSettingsWrapper into a PrinterInfo, mutating it in place. apply
 * delegates to applySettings, which first requires the printer model and a block of common
 * settings, throwing IllegalArgumentException as soon as one of them is null, so a failed call can
 * leave PrinterInfo partly filled. After that, each optional setting is copied only when its
 * getter returns non-null. Several families write the same PrinterInfo field, so statement order
 * decides which value survives. applyCustomPaperSize is also callable directly and chooses between
 * a paper bin file and computed custom paper info.
 */
package com.brother.sdk.lmprinter

import com.brother.ptouch.sdk.PrinterInfo
import com.brother.sdk.lmprinter.setting.CustomPaperSize
import net.obnelia.PrintSettingsWrapper
import net.obnelia.isMode9
import net.obnelia.isNoCompression
import net.obnelia.toCustomPaperInfo
import net.obnelia.toPjDensity
import net.obnelia.toRjDensity
import net.obnelia.toTdDensity
import net.obnelia.toPjFeedMode
import net.obnelia.toHalftone
import net.obnelia.toHorizontalAlign
import net.obnelia.toPtLabelSize
import net.obnelia.toQlLabelSize
import net.obnelia.toOrientation
import net.obnelia.toInsertionAlign
import net.obnelia.toMwPaperSize
import net.obnelia.toPjPaperSize
import net.obnelia.toPjPaperKind
import net.obnelia.toPrintQuality
import net.obnelia.toPrintQualityByResolution
import net.obnelia.toPjPrintSpeed
import net.obnelia.toPrinterModel
import net.obnelia.toRollCase
import net.obnelia.toRotation
import net.obnelia.toPrintMode
import net.obnelia.toVAlign

class PrintSettingsMapper {
    companion object {
        @JvmStatic
        @Throws(IllegalArgumentException::class)
        fun apply(settings: PrintSettingsWrapper, printerInfo: PrinterInfo) {
            applySettings(settings, printerInfo)
        }

        /**
         * Leaves exactly one paper source active: a non-empty bin file path clears the custom
         * paper info, and otherwise the info is set and customPaper becomes an empty string. A
         * path of "" takes the second branch, just like null.
         */
        fun applyCustomPaperSize(model: PrinterModel, size: CustomPaperSize, info: PrinterInfo) {
            if (size.paperBinFilePath != null && size.paperBinFilePath!!.length > 0) {
                // A paper bin file takes precedence over the custom paper info
                info.customPaper = size.paperBinFilePath
                info.setCustomPaperInfo(null)
                return
            } else {
                // The conversion takes the model, so the same size can yield different paper info
                // on different printers.
                val paperInfo = size.toCustomPaperInfo(model)

                // CustomPaperInfo is set
                info.setCustomPaperInfo(paperInfo)
                info.customPaper = ""
            }
        }

        /**
         * Reads the wrapper in a fixed order: the model and the common block are mandatory, and
         * the remaining blocks are optional overrides.
         */
        private fun applySettings(settings: PrintSettingsWrapper, printerInfo: PrinterInfo) {
            // Common settings
            val model = settings.getPrinterModel()
            if (model == null) {
                throwInvalid()
                // throwInvalid is declared to return Unit, so this return is what lets the
                // compiler treat model as non-null below.
                return
            }
            // Must run before the QL label size mapping, which reads
            // printerInfo.printerModel.name.
            printerInfo.printerModel = model.toPrinterModel()
            // Each common setting follows the same rule: a null getter ends the call with
            // IllegalArgumentException, and fields already assigned stay assigned.
            settings.getPrintOrientation()?.let { printerInfo.orientation = it.toOrientation() } ?: run {
                throwInvalid()
            }
            settings.getImageRotation()?.let { printerInfo.rotate = it.toRotation() } ?: run {
                throwInvalid()
            }
            settings.getNumCopies()?.let { printerInfo.numberOfCopies = it.toInt() } ?: run {
                throwInvalid()
            }
            settings.getScaleMode()?.let { printerInfo.printMode = it.toPrintMode() } ?: run {
                throwInvalid()
            }
            settings.getScaleValue()?.let { printerInfo.scaleValue = it.toFloat() } ?: run {
                throwInvalid()
            }
            settings.getHalftone()?.let { printerInfo.halftone = it.toHalftone() } ?: run {
                throwInvalid()
            }
            settings.getHalftoneThreshold()?.let { printerInfo.thresholdingValue = it.toInt() } ?: run {
                throwInvalid()
            }
            settings.getHAlignment()?.let { printerInfo.align = it.toHorizontalAlign() } ?: run {
                throwInvalid()
            }
            settings.getVAlignment()?.let { printerInfo.valign = it.toVAlign() } ?: run {
                throwInvalid()
            }
            settings.isSkipStatusCheck()?.let { printerInfo.skipStatusCheck = it } ?: run {
                throwInvalid()
            }
            settings.isTrimTrailingBlankData()?.let { printerInfo.trimTrailingBlankData = it } ?: run {
                throwInvalid()
            }
            settings.getCompress()?.let { printerInfo.noCompression = it.isNoCompression() } ?: run {
                throwInvalid()
            }

            // PrintOption
            settings.getMwPaperSize()?.let { printerInfo.paperSize = it.toMwPaperSize() }
            // Both paper sizes write paperSize, so when MW and PJ are both present the PJ value
            // wins.
            settings.getPjPaperSize()?.let { printerInfo.paperSize = it.toPjPaperSize() }
            settings.getRjCustomPaperSize()?.let { applyCustomPaperSize(model, it, printerInfo) }
            // applyCustomPaperSize runs for RJ and then for TD, so a TD size overrides whatever
            // the RJ call set.
            settings.getTdCustomPaperSize()?.let { applyCustomPaperSize(model, it, printerInfo) }
            settings.getPtLabelSize()?.let { printerInfo.labelNameIndex = it.toPtLabelSize() }
            // Both families write labelNameIndex, and QL overrides PT when both are present.
            settings.getQlLabelSize()?.let { printerInfo.labelNameIndex = it.toQlLabelSize(printerInfo.printerModel.name) }
            settings.isUsingCarbonCopyPaper()?.let { printerInfo.carbonCopyPaper = it }
            settings.getPjDensity()?.let { printerInfo.pjDensity = it.toPjDensity() }
            settings.getRjDensity()?.let { printerInfo.density = it.toRjDensity() }
            settings.getTdDensity()?.let { printerInfo.density = it.toTdDensity() }
            settings.getFeedMode()?.let { printerInfo.pjFeedMode = it.toPjFeedMode() }
            settings.getExtraFeedDots()?.let { printerInfo.customFeed = it.toInt() }
            settings.getPrintSpeed()?.let { printerInfo.pjSpeed = it.toPjPrintSpeed() }
            settings.getPaperInsertionPosition()?.let { printerInfo.paperPosition = it.toInsertionAlign() }
            // The RJ dimensions are converted with toInt. If the PJ paper size below carries a
            // custom size, its dot values overwrite these.
            settings.getRjCustomPaperSize()?.let {
                printerInfo.customPaperWidth = it.width.toInt()
                printerInfo.customPaperLength = it.length.toInt()
            }
            settings.getPjPaperSize()?.let {
                it.customPaperSize?.let { customPaperSize ->
                    printerInfo.customPaperWidth = customPaperSize.widthDots
                    printerInfo.customPaperLength = customPaperSize.lengthDots
                }
            }
            settings.getRollCase()?.let { printerInfo.rollPrinterCase = it.toRollCase() }
            // Density is written a second time here, in the same RJ-then-TD order as above, so a
            // TD density still takes precedence.
            settings.getRjDensity()?.let { printerInfo.density = it.toRjDensity() }
            settings.getTdDensity()?.let { printerInfo.density = it.toTdDensity() }
            settings.isRotate180degrees()?.let { printerInfo.rotate180 = it }
            settings.isRjPeelLabel()?.let { printerInfo.peelMode = it }
            settings.isTdPeelLabel()?.let { printerInfo.peelMode = it }
            settings.isPtAutoCut()?.let { printerInfo.autoCut = it }
            settings.isQlAutoCut()?.let { printerInfo.autoCut = it }
            settings.isTdAutoCut()?.let { printerInfo.autoCut = it }
            // The OR can only turn autoCut on, never off. For example, if the family setting left
            // it false and cut pause is true, autoCut ends up true.
            settings.isCutPause()?.let { printerInfo.autoCut = printerInfo.autoCut || it }
            // When chain print is present, cutAtEnd is its negation and the QL and TD cut-at-end
            // settings are ignored. Only when it is null do those apply, with TD overriding QL.
            settings.isChainPrint()?.let { printerInfo.cutAtEnd = !it } ?: run {
                settings.isQlCutAtEnd()?.let { printerInfo.cutAtEnd = it }
                settings.isTdCutAtEnd()?.let { printerInfo.cutAtEnd = it }
            }
            // The per-page cut count follows the same rule: the last non-null value in PT, QL, TD
            // order wins.
            settings.getPtAutoCutForEachPageCount()?.let { printerInfo.autoCutForEachPageCount = it.toInt() }
            settings.getQlAutoCutForEachPageCount()?.let { printerInfo.autoCutForEachPageCount = it.toInt() }
            settings.getTdAutoCutForEachPageCount()?.let { printerInfo.autoCutForEachPageCount = it.toInt() }
            settings.isSpecialTapePrint()?.let { printerInfo.specialTapePrint = it }
            settings.isPtHalfCut()?.let { printerInfo.halfCut = it }
            // compress also sets noCompression in the common block. Here it drives mode9 independently.
            settings.getCompress()?.let { printerInfo.mode9 = it.isMode9() }
            // Only runs when a quality is present. A PT resolution is preferred over a QL one, and
            // with neither, the quality maps on its own.
            settings.getPrintQuality()?.let { quality ->
                val ptResolution = settings.getPtResolution()
                val qlResolution = settings.getQlResolution()
                if (ptResolution != null) {
                    printerInfo.printQuality = toPrintQualityByResolution(quality, ptResolution)
                } else if (qlResolution != null) {
                    printerInfo.printQuality = toPrintQualityByResolution(quality, qlResolution)
                } else {
                    printerInfo.printQuality = quality.toPrintQuality()
                }
            }
            settings.isCutOnlyFirst()?.let { printerInfo.cutOnlyFirst = it }
            settings.isCutmarkPrint()?.let { printerInfo.cutMark = it }
            // With several families set, the last non-null margin in PT, RJ, TD, QL order ends up
            // in feedDirectionMargin.
            settings.getPtFeedDirectionMargins()?.let { printerInfo.feedDirectionMargin = it.toInt() }
            settings.getRjFeedDirectionMargins()?.let { printerInfo.feedDirectionMargin = it.toInt() }
            settings.getTdFeedDirectionMargins()?.let { printerInfo.feedDirectionMargin = it.toInt() }
            settings.getQlFeedDirectionMargins()?.let { printerInfo.feedDirectionMargin = it.toInt() }
            // As with margins, the last non-null work path in this order ends up in workPath.
            settings.getMwWorkPath()?.let { printerInfo.workPath = it }
            settings.getPjWorkPath()?.let { printerInfo.workPath = it }
            settings.getPtWorkPath()?.let { printerInfo.workPath = it }
            settings.getQlWorkPath()?.let { printerInfo.workPath = it }
            settings.getRjWorkPath()?.let { printerInfo.workPath = it }
            settings.getTdWorkPath()?.let { printerInfo.workPath = it }
            // These final options are copied independently: each is written only when its getter
            // returns non-null, and numeric ones are narrowed with toInt.
            settings.getPaperType()?.let { printerInfo.pjPaperKind = it.toPjPaperKind() }
            settings.isPtForceVanishingMargin()?.let { printerInfo.forceVanishingMargin = it }
            settings.getPjForceStretchPrintableArea()?.let { printerInfo.pjForceStretchPrintableArea = it.toInt() }
            settings.getBiColorRedEnhancement()?.let { printerInfo.biColorRedEnhancement = it.toInt() }
            settings.getBiColorGreenEnhancement()?.let { printerInfo.biColorGreenEnhancement = it.toInt() }
            settings.getBiColorBlueEnhancement()?.let { printerInfo.biColorBlueEnhancement = it.toInt() }
            settings.getCustomRecord()?.let { printerInfo.customRecord = it }
        }

        /**
         * The exception carries no message, so callers of apply can only tell that some required
         * setting was null, not which one.
         */
        @Throws(IllegalArgumentException::class)
        private fun throwInvalid() {
            throw IllegalArgumentException()
        }
    }
}
