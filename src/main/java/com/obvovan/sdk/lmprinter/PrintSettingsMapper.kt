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
                info.z = size.paperBinFilePath
                info.f(null)
                return
            } else {
                val paperInfo = toCustomPaperInfo(size, model)

                // CustomPaperInfo is set
                info.f(paperInfo)
                info.z = ""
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
            printerInfo.a_5 = toPrinterModel(model)
            // Every common setting is required. The first null one throws, with no message
            // identifying which setting it was.
            settings.printOrientation?.let { printerInfo.g = toOrientation(it) } ?: run {
                throwInvalid()
            }
            settings.imageRotation?.let { printerInfo.h = toRotation(it) } ?: run {
                throwInvalid()
            }
            settings.numCopies?.let { printerInfo.i = it.toInt() } ?: run {
                throwInvalid()
            }
            settings.scaleMode?.let { printerInfo.j = toPrintMode(it) } ?: run {
                throwInvalid()
            }
            settings.scaleValue?.let { printerInfo.k = it.toFloat() } ?: run {
                throwInvalid()
            }
            settings.halftone?.let { printerInfo.l = toHalftone(it) } ?: run {
                throwInvalid()
            }
            settings.halftoneThreshold?.let { printerInfo.m = it.toInt() } ?: run {
                throwInvalid()
            }
            settings.hAlignment?.let { printerInfo.n = toHorizontalAlign(it) } ?: run {
                throwInvalid()
            }
            settings.vAlignment?.let { printerInfo.o = toVAlign(it) } ?: run {
                throwInvalid()
            }
            settings.isSkipStatusCheck?.let { printerInfo.q = it } ?: run {
                throwInvalid()
            }
            settings.isTrimTrailingBlankData?.let { printerInfo.w = it } ?: run {
                throwInvalid()
            }
            settings.compress?.let { printerInfo.x = it.isNoCompression } ?: run {
                throwInvalid()
            }

            // PrintOption
            settings.mwPaperSize?.let { printerInfo.y = toMwPaperSize(it) }
            settings.pjPaperSize?.let { printerInfo.y = toPjPaperSize(it) }
            // With both RJ and TD custom sizes present, TD is applied last and determines the
            // paper settings.
            settings.rjCustomPaperSize?.let { applyCustomPaperSize(model, it, printerInfo) }
            settings.tdCustomPaperSize?.let { applyCustomPaperSize(model, it, printerInfo) }
            settings.ptLabelSize?.let { printerInfo.B = toPtLabelSize(it) }
            settings.qlLabelSize?.let { printerInfo.B = toQlLabelSize(it, printerInfo.a_5.name) }
            settings.isUsingCarbonCopyPaper?.let { printerInfo.C = it }
            settings.pjDensity?.let { printerInfo.D = toPjDensity(it) }
            settings.rjDensity?.let { printerInfo.L = toRjDensity(it) }
            settings.tdDensity?.let { printerInfo.L = toTdDensity(it) }
            settings.feedMode?.let { printerInfo.E = toPjFeedMode(it) }
            settings.extraFeedDots?.let { printerInfo.J = it.toInt() }
            settings.printSpeed?.let { printerInfo.F = toPjPrintSpeed(it) }
            settings.paperInsertionPosition?.let { printerInfo.G = toInsertionAlign(it) }
            // Width and length are truncated to Int. A PJ custom size below overrides H and I.
            settings.rjCustomPaperSize?.let {
                printerInfo.H = it.width.toInt()
                printerInfo.I = it.length.toInt()
            }
            settings.pjPaperSize?.let {
                it.customPaperSize?.let { customPaperSize ->
                    printerInfo.H = customPaperSize.widthDots
                    printerInfo.I = customPaperSize.lengthDots
                }
            }
            settings.rollCase?.let { printerInfo.K = toRollCase(it) }
            settings.rjDensity?.let { printerInfo.L = toRjDensity(it) }
            settings.tdDensity?.let { printerInfo.L = toTdDensity(it) }
            settings.isRotate180degrees?.let { printerInfo.M = it }
            settings.isRjPeelLabel?.let { printerInfo.N = it }
            settings.isTdPeelLabel?.let { printerInfo.N = it }
            settings.isPtAutoCut?.let { printerInfo.O = it }
            settings.isQlAutoCut?.let { printerInfo.O = it }
            settings.isTdAutoCut?.let { printerInfo.O = it }
            // This only ORs into O, so it must come after the auto-cut lines. It can turn cutting
            // on but never off.
            settings.isCutPause?.let { printerInfo.O = printerInfo.O || it }
            // Chain printing is stored inverted in P. The cut-at-end flags are consulted only when
            // isChainPrint is null, and TD overrides QL.
            settings.isChainPrint?.let { printerInfo.P = !it } ?: run {
                settings.isQlCutAtEnd?.let { printerInfo.P = it }
                settings.isTdCutAtEnd?.let { printerInfo.P = it }
            }
            settings.ptAutoCutForEachPageCount?.let { printerInfo.Q = it.toInt() }
            settings.qlAutoCutForEachPageCount?.let { printerInfo.Q = it.toInt() }
            settings.tdAutoCutForEachPageCount?.let { printerInfo.Q = it.toInt() }
            settings.isSpecialTapePrint?.let { printerInfo.R = it }
            settings.isPtHalfCut?.let { printerInfo.S = it }
            // compress also sets x in the common block. Here it drives T independently.
            settings.compress?.let { printerInfo.T = it.isMode9 }
            // A PT resolution takes priority over a QL resolution. If neither is given, quality is
            // mapped on its own.
            settings.printQuality?.let { quality ->
                val ptResolution = settings.ptResolution
                val qlResolution = settings.qlResolution
                if (ptResolution != null) {
                    printerInfo.U = toPrintQualityByResolution(quality, ptResolution)
                } else if (qlResolution != null) {
                    printerInfo.U = toPrintQualityByResolution(quality, qlResolution)
                } else {
                    printerInfo.U = toPrintQuality(quality)
                }
            }
            settings.isCutOnlyFirst?.let { printerInfo.X = it }
            settings.isCutmarkPrint?.let { printerInfo.Z = it }
            // With several families set, the last non-null margin in PT, RJ, TD, QL order ends up
            // in a0.
            settings.ptFeedDirectionMargins?.let { printerInfo.a0 = it.toInt() }
            settings.rjFeedDirectionMargins?.let { printerInfo.a0 = it.toInt() }
            settings.tdFeedDirectionMargins?.let { printerInfo.a0 = it.toInt() }
            settings.qlFeedDirectionMargins?.let { printerInfo.a0 = it.toInt() }
            // As with margins, the last non-null work path in this order ends up in b0.
            settings.mwWorkPath?.let { printerInfo.b0 = it }
            settings.pjWorkPath?.let { printerInfo.b0 = it }
            settings.ptWorkPath?.let { printerInfo.b0 = it }
            settings.qlWorkPath?.let { printerInfo.b0 = it }
            settings.rjWorkPath?.let { printerInfo.b0 = it }
            settings.tdWorkPath?.let { printerInfo.b0 = it }
            settings.paperType?.let { printerInfo.c0 = toPjPaperKind(it) }
            settings.isPtForceVanishingMargin?.let { printerInfo.e0 = it }
            settings.pjForceStretchPrintableArea?.let { printerInfo.h0 = it.toInt() }
            settings.biColorRedEnhancement?.let { printerInfo.i0 = it.toInt() }
            settings.biColorGreenEnhancement?.let { printerInfo.j0 = it.toInt() }
            settings.biColorBlueEnhancement?.let { printerInfo.k0 = it.toInt() }
            settings.customRecord?.let { printerInfo.l0 = it }
        }

        @Throws(IllegalArgumentException::class)
        private fun throwInvalid() {
            throw IllegalArgumentException()
        }
    }
}
