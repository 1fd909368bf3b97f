package com.obvovan.sdk.lmprinter

import com.obvovan.ptouch.sdk.PrinterInfo
import com.obvovan.sdk.lmprinter.setting.CustomPaperSize
import net.obnelia.PrintSettingsWrapper
import host.isMode9
import host.isNoCompression
import host.toCustomPaperInfo
import host.toPjDensity
import host.toRjDensity
import host.toTdDensity
import host.toPjFeedMode
import host.toHalftone
import host.toHorizontalAlign
import host.toPtLabelSize
import host.toQlLabelSize
import host.toOrientation
import host.toInsertionAlign
import host.toMwPaperSize
import host.toPjPaperSize
import host.toPjPaperKind
import host.toPrintQuality
import host.toPrintQualityByResolution
import host.toPjPrintSpeed
import host.toPrinterModel
import host.toRollCase
import host.toRotation
import host.toPrintMode
import host.toVAlign

class PrintSettingsMapper {
    companion object {
        @JvmStatic
        @Throws(IllegalArgumentException::class)
        fun apply(settings: PrintSettingsWrapper, printerInfo: PrinterInfo) {
            // Throws IllegalArgumentException when the model or any common setting is null. Fields
            // already written to printerInfo before that point are not rolled back.
            applySettings(settings, printerInfo)
        }

        fun applyCustomPaperSize(model: PrinterModel, size: CustomPaperSize, info: PrinterInfo) {
            // The bin file path and the custom paper info are kept mutually exclusive. Each branch
            // clears the one it does not set.
            if (size.paperBinFilePath != null && size.paperBinFilePath!!.length > 0) {
                // A paper bin file takes precedence over the custom paper info
                info.customPaper = size.paperBinFilePath
                info.setCustomPaperInfo(null)
                return
            } else {
                val paperInfo = toCustomPaperInfo(size, model)

                // CustomPaperInfo is set
                info.setCustomPaperInfo(paperInfo)
                info.customPaper = ""
            }
        }

        private fun applySettings(settings: PrintSettingsWrapper, printerInfo: PrinterInfo) {
            // Common settings
            val model = settings.printerModel
            // throwInvalid is declared to return Unit, not Nothing, so this return is what lets
            // the compiler smart-cast model to non-null below.
            if (model == null) {
                throwInvalid()
                return
            }
            // Must stay before the qlLabelSize mapping, which reads this model's name.
            printerInfo.printerModel = toPrinterModel(model)
            // Every common setting is required. The first null one throws, with no message
            // identifying which setting it was.
            settings.printOrientation?.let { printerInfo.orientation = toOrientation(it) } ?: run {
                throwInvalid()
            }
            settings.imageRotation?.let { printerInfo.rotate = toRotation(it) } ?: run {
                throwInvalid()
            }
            settings.numCopies?.let { printerInfo.numberOfCopies = it.toInt() } ?: run {
                throwInvalid()
            }
            settings.scaleMode?.let { printerInfo.printMode = toPrintMode(it) } ?: run {
                throwInvalid()
            }
            settings.scaleValue?.let { printerInfo.scaleValue = it.toFloat() } ?: run {
                throwInvalid()
            }
            settings.halftone?.let { printerInfo.halftone = toHalftone(it) } ?: run {
                throwInvalid()
            }
            settings.halftoneThreshold?.let { printerInfo.thresholdingValue = it.toInt() } ?: run {
                throwInvalid()
            }
            settings.hAlignment?.let { printerInfo.align = toHorizontalAlign(it) } ?: run {
                throwInvalid()
            }
            settings.vAlignment?.let { printerInfo.valign = toVAlign(it) } ?: run {
                throwInvalid()
            }
            settings.isSkipStatusCheck?.let { printerInfo.skipStatusCheck = it } ?: run {
                throwInvalid()
            }
            settings.isTrimTrailingBlankData?.let { printerInfo.trimTrailingBlankData = it } ?: run {
                throwInvalid()
            }
            settings.compress?.let { printerInfo.noCompression = it.isNoCompression } ?: run {
                throwInvalid()
            }

            // PrintOption
            settings.mwPaperSize?.let { printerInfo.paperSize = toMwPaperSize(it) }
            settings.pjPaperSize?.let { printerInfo.paperSize = toPjPaperSize(it) }
            // With both RJ and TD custom sizes present, TD is applied last and determines the
            // paper settings.
            settings.rjCustomPaperSize?.let { applyCustomPaperSize(model, it, printerInfo) }
            settings.tdCustomPaperSize?.let { applyCustomPaperSize(model, it, printerInfo) }
            settings.ptLabelSize?.let { printerInfo.labelNameIndex = toPtLabelSize(it) }
            settings.qlLabelSize?.let { printerInfo.labelNameIndex = toQlLabelSize(it, printerInfo.printerModel.name) }
            settings.isUsingCarbonCopyPaper?.let { printerInfo.carbonCopyPaper = it }
            settings.pjDensity?.let { printerInfo.pjDensity = toPjDensity(it) }
            settings.rjDensity?.let { printerInfo.density = toRjDensity(it) }
            settings.tdDensity?.let { printerInfo.density = toTdDensity(it) }
            settings.feedMode?.let { printerInfo.pjFeedMode = toPjFeedMode(it) }
            settings.extraFeedDots?.let { printerInfo.customFeed = it.toInt() }
            settings.printSpeed?.let { printerInfo.pjSpeed = toPjPrintSpeed(it) }
            settings.paperInsertionPosition?.let { printerInfo.paperPosition = toInsertionAlign(it) }
            // Width and length are truncated to Int. A PJ custom size below overrides H and I.
            settings.rjCustomPaperSize?.let {
                printerInfo.customPaperWidth = it.width.toInt()
                printerInfo.customPaperLength = it.length.toInt()
            }
            settings.pjPaperSize?.let {
                it.customPaperSize?.let { customPaperSize ->
                    printerInfo.customPaperWidth = customPaperSize.widthDots
                    printerInfo.customPaperLength = customPaperSize.lengthDots
                }
            }
            settings.rollCase?.let { printerInfo.rollPrinterCase = toRollCase(it) }
            settings.rjDensity?.let { printerInfo.density = toRjDensity(it) }
            settings.tdDensity?.let { printerInfo.density = toTdDensity(it) }
            settings.isRotate180degrees?.let { printerInfo.rotate180 = it }
            settings.isRjPeelLabel?.let { printerInfo.peelMode = it }
            settings.isTdPeelLabel?.let { printerInfo.peelMode = it }
            settings.isPtAutoCut?.let { printerInfo.autoCut = it }
            settings.isQlAutoCut?.let { printerInfo.autoCut = it }
            settings.isTdAutoCut?.let { printerInfo.autoCut = it }
            // This only ORs into O, so it must come after the auto-cut lines. It can turn cutting
            // on but never off.
            settings.isCutPause?.let { printerInfo.autoCut = printerInfo.autoCut || it }
            // Chain printing is stored inverted in P. The cut-at-end flags are consulted only when
            // isChainPrint is null, and TD overrides QL.
            settings.isChainPrint?.let { printerInfo.cutAtEnd = !it } ?: run {
                settings.isQlCutAtEnd?.let { printerInfo.cutAtEnd = it }
                settings.isTdCutAtEnd?.let { printerInfo.cutAtEnd = it }
            }
            settings.ptAutoCutForEachPageCount?.let { printerInfo.autoCutForEachPageCount = it.toInt() }
            settings.qlAutoCutForEachPageCount?.let { printerInfo.autoCutForEachPageCount = it.toInt() }
            settings.tdAutoCutForEachPageCount?.let { printerInfo.autoCutForEachPageCount = it.toInt() }
            settings.isSpecialTapePrint?.let { printerInfo.specialTapePrint = it }
            settings.isPtHalfCut?.let { printerInfo.halfCut = it }
            // compress also sets x in the common block. Here it drives T independently.
            settings.compress?.let { printerInfo.mode9 = it.isMode9 }
            // A PT resolution takes priority over a QL resolution. If neither is given, quality is
            // mapped on its own.
            settings.printQuality?.let { quality ->
                val ptResolution = settings.ptResolution
                val qlResolution = settings.qlResolution
                if (ptResolution != null) {
                    printerInfo.printQuality = toPrintQualityByResolution(quality, ptResolution)
                } else if (qlResolution != null) {
                    printerInfo.printQuality = toPrintQualityByResolution(quality, qlResolution)
                } else {
                    printerInfo.printQuality = toPrintQuality(quality)
                }
            }
            settings.isCutOnlyFirst?.let { printerInfo.cutOnlyFirst = it }
            settings.isCutmarkPrint?.let { printerInfo.cutMark = it }
            // With several families set, the last non-null margin in PT, RJ, TD, QL order ends up
            // in a0.
            settings.ptFeedDirectionMargins?.let { printerInfo.feedDirectionMargin = it.toInt() }
            settings.rjFeedDirectionMargins?.let { printerInfo.feedDirectionMargin = it.toInt() }
            settings.tdFeedDirectionMargins?.let { printerInfo.feedDirectionMargin = it.toInt() }
            settings.qlFeedDirectionMargins?.let { printerInfo.feedDirectionMargin = it.toInt() }
            // As with margins, the last non-null work path in this order ends up in b0.
            settings.mwWorkPath?.let { printerInfo.workPath = it }
            settings.pjWorkPath?.let { printerInfo.workPath = it }
            settings.ptWorkPath?.let { printerInfo.workPath = it }
            settings.qlWorkPath?.let { printerInfo.workPath = it }
            settings.rjWorkPath?.let { printerInfo.workPath = it }
            settings.tdWorkPath?.let { printerInfo.workPath = it }
            settings.paperType?.let { printerInfo.pjPaperKind = toPjPaperKind(it) }
            settings.isPtForceVanishingMargin?.let { printerInfo.forceVanishingMargin = it }
            settings.pjForceStretchPrintableArea?.let { printerInfo.pjForceStretchPrintableArea = it.toInt() }
            settings.biColorRedEnhancement?.let { printerInfo.biColorRedEnhancement = it.toInt() }
            settings.biColorGreenEnhancement?.let { printerInfo.biColorGreenEnhancement = it.toInt() }
            settings.biColorBlueEnhancement?.let { printerInfo.biColorBlueEnhancement = it.toInt() }
            settings.customRecord?.let { printerInfo.customRecord = it }
        }

        @Throws(IllegalArgumentException::class)
        private fun throwInvalid() {
            throw IllegalArgumentException()
        }
    }
}
