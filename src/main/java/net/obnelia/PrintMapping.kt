/*
 * Converts print settings built from the lmprinter SDK types into the PrinterInfo, LabelInfo and
 * CustomPaperInfo values of the ptouch SDK, one setting at a time. Every function is stateless and
 * standalone, and there is no required call order. The only internal calls are from
 * toCustomPaperInfo to toPrinterModel and toUnit. Most functions map one enum onto another. Some
 * return Int codes, either fixed numbers or ordinals of LabelInfo enums, and those codes differ
 * between printer families. Two functions can return null, and the QL label mapping throws for a
 * model name it doesn't recognise.
 */
package net.obnelia

import com.brother.ptouch.sdk.CustomPaperInfo
import com.brother.ptouch.sdk.LabelInfo.PT
import com.brother.ptouch.sdk.LabelInfo.QL1100
import com.brother.ptouch.sdk.LabelInfo.QL1115
import com.brother.ptouch.sdk.LabelInfo.QL700
import com.brother.ptouch.sdk.PrinterInfo
import com.brother.ptouch.sdk.Unit
import com.brother.sdk.lmprinter.PrinterModel
import com.brother.sdk.lmprinter.setting.CustomPaperSize
import com.brother.sdk.lmprinter.setting.MWPrintSettings
import com.brother.sdk.lmprinter.setting.PJPaperSize
import com.brother.sdk.lmprinter.setting.PJPrintSettings
import com.brother.sdk.lmprinter.setting.PTPrintSettings
import com.brother.sdk.lmprinter.setting.PrintImageSettings
import com.brother.sdk.lmprinter.setting.QLPrintSettings
import com.brother.sdk.lmprinter.setting.RJPrintSettings
import com.brother.sdk.lmprinter.setting.TDPrintSettings

/**
 * True only for None. Tiff and Mode9 both give false, so false alone doesn't say which compression
 * is meant; isMode9 tells those two apart.
 */
internal fun PrintImageSettings.CompressMode.isNoCompression(): Boolean = when (this) {
    PrintImageSettings.CompressMode.None -> true
    PrintImageSettings.CompressMode.Tiff -> false
    PrintImageSettings.CompressMode.Mode9 -> false
}

/**
 * Pairs with isNoCompression: Mode9 gives true here, None and Tiff give false, so Tiff is the case
 * that is false in both functions.
 */
internal fun PrintImageSettings.CompressMode.isMode9(): Boolean = when (this) {
    PrintImageSettings.CompressMode.None -> false
    PrintImageSettings.CompressMode.Tiff -> false
    PrintImageSettings.CompressMode.Mode9 -> true
}

/**
 * Like the other enum mappings here, this when has no else branch, so it is an exhaustive
 * expression and stops compiling if the source enum gains a constant.
 */
internal fun PrintImageSettings.HorizontalAlignment.toHorizontalAlign(): PrinterInfo.Align = when (this) {
    PrintImageSettings.HorizontalAlignment.Left -> PrinterInfo.Align.LEFT
    PrintImageSettings.HorizontalAlignment.Center -> PrinterInfo.Align.CENTER
    PrintImageSettings.HorizontalAlignment.Right -> PrinterInfo.Align.RIGHT
}

/**
 * The source calls the middle position Center, while the target enum calls it MIDDLE; Top and
 * Bottom keep their names.
 */
internal fun PrintImageSettings.VerticalAlignment.toVAlign(): PrinterInfo.VAlign = when (this) {
    PrintImageSettings.VerticalAlignment.Top -> PrinterInfo.VAlign.TOP
    PrintImageSettings.VerticalAlignment.Center -> PrinterInfo.VAlign.MIDDLE
    PrintImageSettings.VerticalAlignment.Bottom -> PrinterInfo.VAlign.BOTTOM
}

/**
 * One-to-one mapping with only two cases; Portrait gives PORTRAIT and Landscape gives LANDSCAPE.
 */
internal fun PrintImageSettings.Orientation.toOrientation(): PrinterInfo.Orientation = when (this) {
    PrintImageSettings.Orientation.Portrait -> PrinterInfo.Orientation.PORTRAIT
    PrintImageSettings.Orientation.Landscape -> PrinterInfo.Orientation.LANDSCAPE
}

/**
 * Maps each quarter-turn rotation to the constant of the same name, so Rotate90 stays Rotate90.
 */
internal fun PrintImageSettings.Rotation.toRotation(): PrinterInfo.Rotation = when (this) {
    PrintImageSettings.Rotation.Rotate0 -> PrinterInfo.Rotation.Rotate0
    PrintImageSettings.Rotation.Rotate90 -> PrinterInfo.Rotation.Rotate90
    PrintImageSettings.Rotation.Rotate180 -> PrinterInfo.Rotation.Rotate180
    PrintImageSettings.Rotation.Rotate270 -> PrinterInfo.Rotation.Rotate270
}

/**
 * Maps each halftone method to its upper-case counterpart, for example ErrorDiffusion to
 * ERRORDIFFUSION.
 */
internal fun PrintImageSettings.Halftone.toHalftone(): PrinterInfo.Halftone = when (this) {
    PrintImageSettings.Halftone.Threshold -> PrinterInfo.Halftone.THRESHOLD
    PrintImageSettings.Halftone.PatternDither -> PrinterInfo.Halftone.PATTERNDITHER
    PrintImageSettings.Halftone.ErrorDiffusion -> PrinterInfo.Halftone.ERRORDIFFUSION
}

/**
 * The names differ between the two SDKs: ActualSize becomes ORIGINAL, the two aspect modes become
 * FIT_TO_PAGE and FIT_TO_PAPER, and ScaleValue becomes SCALE. This function carries only the mode,
 * not any scale amount.
 */
internal fun PrintImageSettings.ScaleMode.toPrintMode(): PrinterInfo.PrintMode = when (this) {
    PrintImageSettings.ScaleMode.ActualSize -> PrinterInfo.PrintMode.ORIGINAL
    PrintImageSettings.ScaleMode.FitPageAspect -> PrinterInfo.PrintMode.FIT_TO_PAGE
    PrintImageSettings.ScaleMode.FitPaperAspect -> PrinterInfo.PrintMode.FIT_TO_PAPER
    PrintImageSettings.ScaleMode.ScaleValue -> PrinterInfo.PrintMode.SCALE
}

/**
 * Quality alone can only reach NORMAL or DOUBLE_SPEED. Best maps to NORMAL, not to a
 * high-resolution value; HIGH_RESOLUTION and LOW_RESOLUTION come only from
 * toPrintQualityByResolution.
 */
internal fun PrintImageSettings.PrintQuality.toPrintQuality(): PrinterInfo.PrintQuality = when (this) {
    PrintImageSettings.PrintQuality.Best -> PrinterInfo.PrintQuality.NORMAL
    PrintImageSettings.PrintQuality.Fast -> PrinterInfo.PrintQuality.DOUBLE_SPEED
}

/**
 * The branches are tested top to bottom, so resolution decides first and print quality matters
 * only at Normal resolution. For example, High with Fast gives HIGH_RESOLUTION, Normal with Fast
 * gives DOUBLE_SPEED, and Low with Best gives LOW_RESOLUTION. Any pair that none of the four
 * branches matches yields null, so callers must handle a null result.
 */
internal fun toPrintQualityByResolution(
    printQuality: PrintImageSettings.PrintQuality,
    resolution: PrintImageSettings.Resolution
): PrinterInfo.PrintQuality? = when {
    // High resolution wins whatever the quality, so Best and Fast both end here.
    resolution == PrintImageSettings.Resolution.High -> PrinterInfo.PrintQuality.HIGH_RESOLUTION
    resolution == PrintImageSettings.Resolution.Normal && printQuality == PrintImageSettings.PrintQuality.Best -> PrinterInfo.PrintQuality.NORMAL
    resolution == PrintImageSettings.Resolution.Normal && printQuality == PrintImageSettings.PrintQuality.Fast -> PrinterInfo.PrintQuality.DOUBLE_SPEED
    // Like High, Low ignores the quality argument entirely.
    resolution == PrintImageSettings.Resolution.Low -> PrinterInfo.PrintQuality.LOW_RESOLUTION
    else -> null
}

/**
 * The name Unit here is the imported ptouch SDK enum, not Kotlin's Unit type, because the explicit
 * import takes precedence over the default one.
 */
internal fun CustomPaperSize.Unit.toUnit(): Unit = when (this) {
    CustomPaperSize.Unit.Mm -> Unit.Mm
    CustomPaperSize.Unit.Inch -> Unit.Inch
}

/**
 * Maps each lmprinter model constant to the PrinterInfo model of the identical name, entry by
 * entry. There is no else branch, so a constant added to PrinterModel makes this when stop
 * compiling until a matching line is added here. Resolution variants such as TD_2310D_203 and
 * TD_2310D_300 stay separate constants on both sides.
 */
internal fun PrinterModel.toPrinterModel(): PrinterInfo.Model = when (this) {
    PrinterModel.MW_140BT -> PrinterInfo.Model.MW_140BT
    PrinterModel.MW_145BT -> PrinterInfo.Model.MW_145BT
    PrinterModel.MW_260 -> PrinterInfo.Model.MW_260
    PrinterModel.PJ_522 -> PrinterInfo.Model.PJ_522
    PrinterModel.PJ_523 -> PrinterInfo.Model.PJ_523
    PrinterModel.PJ_520 -> PrinterInfo.Model.PJ_520
    PrinterModel.PJ_560 -> PrinterInfo.Model.PJ_560
    PrinterModel.PJ_562 -> PrinterInfo.Model.PJ_562
    PrinterModel.PJ_563 -> PrinterInfo.Model.PJ_563
    PrinterModel.PJ_622 -> PrinterInfo.Model.PJ_622
    PrinterModel.PJ_623 -> PrinterInfo.Model.PJ_623
    PrinterModel.PJ_662 -> PrinterInfo.Model.PJ_662
    PrinterModel.PJ_663 -> PrinterInfo.Model.PJ_663
    PrinterModel.RJ_4030 -> PrinterInfo.Model.RJ_4030
    PrinterModel.RJ_4040 -> PrinterInfo.Model.RJ_4040
    PrinterModel.RJ_3150 -> PrinterInfo.Model.RJ_3150
    PrinterModel.RJ_3050 -> PrinterInfo.Model.RJ_3050
    PrinterModel.QL_580N -> PrinterInfo.Model.QL_580N
    PrinterModel.QL_710W -> PrinterInfo.Model.QL_710W
    PrinterModel.QL_720NW -> PrinterInfo.Model.QL_720NW
    PrinterModel.TD_2020 -> PrinterInfo.Model.TD_2020
    PrinterModel.TD_2120N -> PrinterInfo.Model.TD_2120N
    PrinterModel.TD_2130N -> PrinterInfo.Model.TD_2130N
    PrinterModel.PT_E550W -> PrinterInfo.Model.PT_E550W
    PrinterModel.PT_P750W -> PrinterInfo.Model.PT_P750W
    PrinterModel.TD_4100N -> PrinterInfo.Model.TD_4100N
    PrinterModel.TD_4000 -> PrinterInfo.Model.TD_4000
    PrinterModel.PJ_762 -> PrinterInfo.Model.PJ_762
    PrinterModel.PJ_763 -> PrinterInfo.Model.PJ_763
    PrinterModel.PJ_773 -> PrinterInfo.Model.PJ_773
    PrinterModel.PJ_722 -> PrinterInfo.Model.PJ_722
    PrinterModel.PJ_723 -> PrinterInfo.Model.PJ_723
    PrinterModel.PJ_763MFi -> PrinterInfo.Model.PJ_763MFi
    PrinterModel.MW_145MFi -> PrinterInfo.Model.MW_145MFi
    PrinterModel.MW_260MFi -> PrinterInfo.Model.MW_260MFi
    PrinterModel.PT_P300BT -> PrinterInfo.Model.PT_P300BT
    PrinterModel.PT_E850TKW -> PrinterInfo.Model.PT_E850TKW
    PrinterModel.PT_D800W -> PrinterInfo.Model.PT_D800W
    PrinterModel.PT_P900W -> PrinterInfo.Model.PT_P900W
    PrinterModel.PT_P950NW -> PrinterInfo.Model.PT_P950NW
    PrinterModel.RJ_4030Ai -> PrinterInfo.Model.RJ_4030Ai
    PrinterModel.PT_E800W -> PrinterInfo.Model.PT_E800W
    PrinterModel.RJ_2030 -> PrinterInfo.Model.RJ_2030
    PrinterModel.RJ_2050 -> PrinterInfo.Model.RJ_2050
    PrinterModel.RJ_2140 -> PrinterInfo.Model.RJ_2140
    PrinterModel.RJ_2150 -> PrinterInfo.Model.RJ_2150
    PrinterModel.RJ_3050Ai -> PrinterInfo.Model.RJ_3050Ai
    PrinterModel.RJ_3150Ai -> PrinterInfo.Model.RJ_3150Ai
    PrinterModel.QL_800 -> PrinterInfo.Model.QL_800
    PrinterModel.QL_810W -> PrinterInfo.Model.QL_810W
    PrinterModel.QL_820NWB -> PrinterInfo.Model.QL_820NWB
    PrinterModel.QL_1100 -> PrinterInfo.Model.QL_1100
    PrinterModel.QL_1110NWB -> PrinterInfo.Model.QL_1110NWB
    PrinterModel.QL_1115NWB -> PrinterInfo.Model.QL_1115NWB
    PrinterModel.PT_P710BT -> PrinterInfo.Model.PT_P710BT
    PrinterModel.PT_E500 -> PrinterInfo.Model.PT_E500
    PrinterModel.RJ_4230B -> PrinterInfo.Model.RJ_4230B
    PrinterModel.RJ_4250WB -> PrinterInfo.Model.RJ_4250WB
    PrinterModel.TD_4410D -> PrinterInfo.Model.TD_4410D
    PrinterModel.TD_4420DN -> PrinterInfo.Model.TD_4420DN
    PrinterModel.TD_4510D -> PrinterInfo.Model.TD_4510D
    PrinterModel.TD_4520DN -> PrinterInfo.Model.TD_4520DN
    PrinterModel.TD_4550DNWB -> PrinterInfo.Model.TD_4550DNWB
    PrinterModel.MW_170 -> PrinterInfo.Model.MW_170
    PrinterModel.MW_270 -> PrinterInfo.Model.MW_270
    PrinterModel.PT_P715eBT -> PrinterInfo.Model.PT_P715eBT
    PrinterModel.PT_P910BT -> PrinterInfo.Model.PT_P910BT
    PrinterModel.RJ_3230B -> PrinterInfo.Model.RJ_3230B
    PrinterModel.RJ_3250WB -> PrinterInfo.Model.RJ_3250WB
    PrinterModel.PT_D410 -> PrinterInfo.Model.PT_D410
    PrinterModel.PT_D460BT -> PrinterInfo.Model.PT_D460BT
    PrinterModel.PT_D610BT -> PrinterInfo.Model.PT_D610BT
    PrinterModel.PJ_822 -> PrinterInfo.Model.PJ_822
    PrinterModel.PJ_823 -> PrinterInfo.Model.PJ_823
    PrinterModel.PJ_862 -> PrinterInfo.Model.PJ_862
    PrinterModel.PJ_863 -> PrinterInfo.Model.PJ_863
    PrinterModel.PJ_883 -> PrinterInfo.Model.PJ_883
    PrinterModel.TD_2030A -> PrinterInfo.Model.TD_2030A
    PrinterModel.TD_2125N -> PrinterInfo.Model.TD_2125N
    PrinterModel.TD_2125NWB -> PrinterInfo.Model.TD_2125NWB
    PrinterModel.TD_2135N -> PrinterInfo.Model.TD_2135N
    PrinterModel.TD_2135NWB -> PrinterInfo.Model.TD_2135NWB
    PrinterModel.PT_E310BT -> PrinterInfo.Model.PT_E310BT
    PrinterModel.PT_E510 -> PrinterInfo.Model.PT_E510
    PrinterModel.PT_E560BT -> PrinterInfo.Model.PT_E560BT
    PrinterModel.TD_2310D_203 -> PrinterInfo.Model.TD_2310D_203
    PrinterModel.TD_2310D_300 -> PrinterInfo.Model.TD_2310D_300
    PrinterModel.TD_2320D_203 -> PrinterInfo.Model.TD_2320D_203
    PrinterModel.TD_2320D_300 -> PrinterInfo.Model.TD_2320D_300
    PrinterModel.TD_2320DF_203 -> PrinterInfo.Model.TD_2320DF_203
    PrinterModel.TD_2320DF_300 -> PrinterInfo.Model.TD_2320DF_300
    PrinterModel.TD_2320DSA_203 -> PrinterInfo.Model.TD_2320DSA_203
    PrinterModel.TD_2320DSA_300 -> PrinterInfo.Model.TD_2320DSA_300
    PrinterModel.TD_2350D_203 -> PrinterInfo.Model.TD_2350D_203
    PrinterModel.TD_2350D_300 -> PrinterInfo.Model.TD_2350D_300
    PrinterModel.TD_2350DF_203 -> PrinterInfo.Model.TD_2350DF_203
    PrinterModel.TD_2350DF_300 -> PrinterInfo.Model.TD_2350DF_300
    PrinterModel.TD_2350DSA_203 -> PrinterInfo.Model.TD_2350DSA_203
    PrinterModel.TD_2350DSA_300 -> PrinterInfo.Model.TD_2350DSA_300
    PrinterModel.TD_2350DFSA_203 -> PrinterInfo.Model.TD_2350DFSA_203
    PrinterModel.TD_2350DFSA_300 -> PrinterInfo.Model.TD_2350DFSA_300
    PrinterModel.PT_N25BT -> PrinterInfo.Model.PT_N25BT
    PrinterModel.PT_P300BTz -> PrinterInfo.Model.PT_P300BTz
    PrinterModel.TD_4415D -> PrinterInfo.Model.TD_4415D
    PrinterModel.TD_4425DN -> PrinterInfo.Model.TD_4425DN
    PrinterModel.TD_4525DN -> PrinterInfo.Model.TD_4525DN
    PrinterModel.TD_4455DNWB -> PrinterInfo.Model.TD_4455DNWB
    PrinterModel.TD_4555DNWB -> PrinterInfo.Model.TD_4555DNWB
    PrinterModel.TD_4425DNF -> PrinterInfo.Model.TD_4425DNF
    PrinterModel.TD_4555DNWBF -> PrinterInfo.Model.TD_4555DNWBF
    PrinterModel.RJ_3235B -> PrinterInfo.Model.RJ_3235B
    PrinterModel.RJ_3255WB -> PrinterInfo.Model.RJ_3255WB
    PrinterModel.RJ_4235B -> PrinterInfo.Model.RJ_4235B
    PrinterModel.RJ_4255WB -> PrinterInfo.Model.RJ_4255WB
    PrinterModel.PT_E720BT -> PrinterInfo.Model.PT_E720BT
    PrinterModel.PT_E920BT -> PrinterInfo.Model.PT_E920BT
}

/**
 * Builds a ptouch custom paper definition from the paper kind, choosing among the three
 * CustomPaperInfo factories. The model is converted with toPrinterModel and the unit with toUnit,
 * while width, length and margins are passed through unchanged in the chosen unit. For the kinds
 * that build an object, energyRank picks between two overloads, one without and one with an extra
 * trailing Int. ByFile builds nothing and returns null.
 */
internal fun CustomPaperSize.toCustomPaperInfo(printerModel: PrinterModel): CustomPaperInfo? = when (paperKind) {
    CustomPaperSize.PaperKind.Roll -> {
        // A null energyRank selects the overload without the extra argument, so no default rank
        // value is passed on the printer's behalf.
        if (energyRank == null) {
            // Roll paper has no length, bottom margin or gap, so only width and the right, left
            // and top margins are passed, in that order.
            CustomPaperInfo.newRollPaper(
                printerModel.toPrinterModel(),
                unit.toUnit(),
                width,
                margins.right,
                margins.left,
                margins.top
            )
        } else {
            // energyRank is read a second time here. A property of a type from another module
            // can't be smart-cast after the null check, so the ?: 0 supplies the non-null value
            // that toInt needs. With energyRank 3, the call receives 3 as its last argument.
            CustomPaperInfo.newRollPaper(
                printerModel.toPrinterModel(),
                unit.toUnit(),
                width,
                margins.right,
                margins.left,
                margins.top,
                (energyRank ?: 0).toInt()
            )
        }
    }

    // Die-cut paper adds the label length, the bottom margin and gapLength to the roll arguments.
    // The margins keep the order right, left, top, bottom.
    CustomPaperSize.PaperKind.DieCut -> {
        if (energyRank == null) {
            CustomPaperInfo.newDieCutPaper(
                printerModel.toPrinterModel(),
                unit.toUnit(),
                width,
                length,
                margins.right,
                margins.left,
                margins.top,
                margins.bottom,
                gapLength
            )
        } else {
            // Same arguments as the die-cut call above, plus the energy rank converted to Int as
            // the last argument.
            CustomPaperInfo.newDieCutPaper(
                printerModel.toPrinterModel(),
                unit.toUnit(),
                width,
                length,
                margins.right,
                margins.left,
                margins.top,
                margins.bottom,
                gapLength,
                (energyRank ?: 0).toInt()
            )
        }
    }

    // Mark-roll paper takes the same width, length and four margins as die-cut. In place of the
    // gap it takes markVerticalOffset and then markLength.
    CustomPaperSize.PaperKind.MarkRoll -> {
        if (energyRank == null) {
            CustomPaperInfo.newMarkRollPaper(
                printerModel.toPrinterModel(),
                unit.toUnit(),
                width,
                length,
                margins.right,
                margins.left,
                margins.top,
                margins.bottom,
                markVerticalOffset,
                markLength
            )
        } else {
            // Same as the mark-roll call above, plus the energy rank converted to Int as the last
            // argument.
            CustomPaperInfo.newMarkRollPaper(
                printerModel.toPrinterModel(),
                unit.toUnit(),
                width,
                length,
                margins.right,
                margins.left,
                margins.top,
                margins.bottom,
                markVerticalOffset,
                markLength,
                (energyRank ?: 0).toInt()
            )
        }
    }

    // ByFile produces no CustomPaperInfo, so a null result here means this paper kind, not a
    // failed conversion.
    CustomPaperSize.PaperKind.ByFile -> null
}

/**
 * NoFeed maps to PJ_FEED_MODE_FREE. The other feed modes map to the constant carrying the same
 * name in upper case.
 */
internal fun PJPrintSettings.FeedMode.toPjFeedMode(): PrinterInfo.PjFeedMode = when (this) {
    PJPrintSettings.FeedMode.NoFeed -> PrinterInfo.PjFeedMode.PJ_FEED_MODE_FREE
    PJPrintSettings.FeedMode.FixedPage -> PrinterInfo.PjFeedMode.PJ_FEED_MODE_FIXEDPAGE
    PJPrintSettings.FeedMode.EndOfPage -> PrinterInfo.PjFeedMode.PJ_FEED_MODE_ENDOFPAGE
    PJPrintSettings.FeedMode.EndOfPageRetract -> PrinterInfo.PjFeedMode.PJ_FEED_MODE_ENDOFPAGERETRACT
}

/**
 * CutSheet becomes PJ_CUT_PAPER, while Roll and PerforatedRoll keep their names with the PJ_
 * prefix.
 */
internal fun PJPrintSettings.PaperType.toPjPaperKind(): PrinterInfo.PjPaperKind = when (this) {
    PJPrintSettings.PaperType.Roll -> PrinterInfo.PjPaperKind.PJ_ROLL
    PJPrintSettings.PaperType.CutSheet -> PrinterInfo.PjPaperKind.PJ_CUT_PAPER
    PJPrintSettings.PaperType.PerforatedRoll -> PrinterInfo.PjPaperKind.PJ_PERFORATED_ROLL
}

/**
 * The insertion position reuses the general PrinterInfo.Align enum, the same target as
 * toHorizontalAlign, so Left, Center and Right give LEFT, CENTER and RIGHT.
 */
internal fun PJPrintSettings.PaperInsertionPosition.toInsertionAlign(): PrinterInfo.Align = when (this) {
    PJPrintSettings.PaperInsertionPosition.Left -> PrinterInfo.Align.LEFT
    PJPrintSettings.PaperInsertionPosition.Center -> PrinterInfo.Align.CENTER
    PJPrintSettings.PaperInsertionPosition.Right -> PrinterInfo.Align.RIGHT
}

/**
 * PJ density is a 0 to 10 scale with Neutral at 5. Each weak level counts down from Neutral and
 * each strong level counts up, so WeakLevel2 gives 3 and StrongLevel2 gives 7. The RJ and TD
 * mappings below use −5 to 5 instead.
 */
internal fun PJPrintSettings.Density.toPjDensity(): Int = when (this) {
    PJPrintSettings.Density.WeakLevel5 -> 0
    PJPrintSettings.Density.WeakLevel4 -> 1
    PJPrintSettings.Density.WeakLevel3 -> 2
    PJPrintSettings.Density.WeakLevel2 -> 3
    PJPrintSettings.Density.WeakLevel1 -> 4
    PJPrintSettings.Density.Neutral -> 5
    PJPrintSettings.Density.StrongLevel1 -> 6
    PJPrintSettings.Density.StrongLevel2 -> 7
    PJPrintSettings.Density.StrongLevel3 -> 8
    PJPrintSettings.Density.StrongLevel4 -> 9
    PJPrintSettings.Density.StrongLevel5 -> 10
    // UsePrinterSetting maps to 0xFFFF, which is 65535 and lies outside the 0 to 10 range of the
    // levels above, so it can't be mistaken for a level.
    PJPrintSettings.Density.UsePrinterSetting -> 0xFFFF
}

/**
 * Speed is returned as an Int code, and two enum names share each of the codes 0 to 3. A named
 * speed and its inch-per-second twin give the same value, so HighSpeed and Speed_2_5inchPerSec
 * both give 0, and LowSpeed and Speed_1_1inchPerSec both give 3.
 */
internal fun PJPrintSettings.PrintSpeed.toPjPrintSpeed(): Int = when (this) {
    PJPrintSettings.PrintSpeed.HighSpeed -> 0
    PJPrintSettings.PrintSpeed.Speed_2_5inchPerSec -> 0
    PJPrintSettings.PrintSpeed.MediumHighSpeed -> 1
    PJPrintSettings.PrintSpeed.Speed_1_9inchPerSec -> 1
    PJPrintSettings.PrintSpeed.MediumLowSpeed -> 2
    PJPrintSettings.PrintSpeed.Speed_1_6inchPerSec -> 2
    PJPrintSettings.PrintSpeed.LowSpeed -> 3
    PJPrintSettings.PrintSpeed.Speed_1_1inchPerSec -> 3
    // The two fast modes continue the sequence past the speed pairs, with Fast_DraftQuality at 4
    // and Fast_LineConversion at 5, each with a code of its own.
    PJPrintSettings.PrintSpeed.Fast_DraftQuality -> 4
    PJPrintSettings.PrintSpeed.Fast_LineConversion -> 5
    // Unlike density, which uses 0xFFFF for this case, the keep-the-printer-setting choice here is
    // −1.
    PJPrintSettings.PrintSpeed.UsePrinterSetting -> -1
}

/**
 * The source names describe the case accessory, while the target names describe the behaviour.
 * None becomes OFF, and KeepPrinterSetting becomes the keep-printer-setting constant.
 */
internal fun PJPrintSettings.RollCase.toRollCase(): PrinterInfo.PjRollCase = when (this) {
    PJPrintSettings.RollCase.None -> PrinterInfo.PjRollCase.PJ_ROLLCASE_OFF
    PJPrintSettings.RollCase.PARC001_NoAntiCurl -> PrinterInfo.PjRollCase.PJ_ROLLCASE_ON
    // The plain PARC001 entry maps to WITH_ANTICURL, while the entry whose name says NoAntiCurl
    // maps to PJ_ROLLCASE_ON.
    PJPrintSettings.RollCase.PARC001 -> PrinterInfo.PjRollCase.PJ_ROLLCASE_WITH_ANTICURL
    PJPrintSettings.RollCase.PARC001_ShortFeed -> PrinterInfo.PjRollCase.PJ_ROLLCASE_SHORT_FEED
    PJPrintSettings.RollCase.KeepPrinterSetting -> PrinterInfo.PjRollCase.PJ_ROLLCASE_KEEP_PRINTER_SETTING
}

/**
 * The when switches on the paperSize property, not on the receiver itself. Only the size category
 * is returned, so the receiver's other data isn't part of the result.
 */
internal fun PJPaperSize.toPjPaperSize(): PrinterInfo.PaperSize = when (paperSize) {
    PJPaperSize.PaperSize.A4 -> PrinterInfo.PaperSize.A4
    PJPaperSize.PaperSize.Legal -> PrinterInfo.PaperSize.LEGAL
    PJPaperSize.PaperSize.Letter -> PrinterInfo.PaperSize.LETTER
    PJPaperSize.PaperSize.A5 -> PrinterInfo.PaperSize.A5
    PJPaperSize.PaperSize.A5_Landscape -> PrinterInfo.PaperSize.A5_LANDSCAPE
    // Custom becomes the CUSTOM constant, and no dimensions travel with it in this return value.
    PJPaperSize.PaperSize.Custom -> PrinterInfo.PaperSize.CUSTOM
}

/**
 * MW paper sizes map into the same PrinterInfo.PaperSize enum that the PJ sizes use, with only the
 * A6 and A7 cases.
 */
internal fun MWPrintSettings.PaperSize.toMwPaperSize(): PrinterInfo.PaperSize = when (this) {
    MWPrintSettings.PaperSize.A6 -> PrinterInfo.PaperSize.A6
    MWPrintSettings.PaperSize.A7 -> PrinterInfo.PaperSize.A7
}

/**
 * Returns the ordinal of a LabelInfo.PT constant, not a measured width. The result therefore
 * depends on the declaration order of that SDK enum, for example the position of W12 within PT.
 */
internal fun PTPrintSettings.LabelSize.toPtLabelSize(): Int = when (this) {
    PTPrintSettings.LabelSize.Width3_5mm -> PT.W3_5.ordinal
    PTPrintSettings.LabelSize.Width6mm -> PT.W6.ordinal
    PTPrintSettings.LabelSize.Width9mm -> PT.W9.ordinal
    PTPrintSettings.LabelSize.Width12mm -> PT.W12.ordinal
    PTPrintSettings.LabelSize.Width18mm -> PT.W18.ordinal
    PTPrintSettings.LabelSize.Width24mm -> PT.W24.ordinal
    PTPrintSettings.LabelSize.Width36mm -> PT.W36.ordinal
    // The HS widths are named by exact tape width on the source side and by nominal width on the
    // target side, so WidthHS_5_8mm maps to HS_W6 and WidthHS_23_6mm maps to HS_W24.
    PTPrintSettings.LabelSize.WidthHS_5_8mm -> PT.HS_W6.ordinal
    PTPrintSettings.LabelSize.WidthHS_8_8mm -> PT.HS_W9.ordinal
    PTPrintSettings.LabelSize.WidthHS_11_7mm -> PT.HS_W12.ordinal
    PTPrintSettings.LabelSize.WidthHS_17_7mm -> PT.HS_W18.ordinal
    PTPrintSettings.LabelSize.WidthHS_23_6mm -> PT.HS_W24.ordinal
    // The single FL size, WidthFL_21x45mm, maps to FLE_W21H45, which encodes both width and
    // height.
    PTPrintSettings.LabelSize.WidthFL_21x45mm -> PT.FLE_W21H45.ordinal
    // These five sizes map to the separate HS3 group of constants. WidthHS_9_0mm goes to HS3_W9
    // rather than HS_W9, so the two nine-millimetre entries give different ordinals.
    PTPrintSettings.LabelSize.WidthHS_5_2mm -> PT.HS3_W5.ordinal
    PTPrintSettings.LabelSize.WidthHS_9_0mm -> PT.HS3_W9.ordinal
    PTPrintSettings.LabelSize.WidthHS_11_2mm -> PT.HS3_W11.ordinal
    PTPrintSettings.LabelSize.WidthHS_21_0mm -> PT.HS3_W21.ordinal
    PTPrintSettings.LabelSize.WidthHS_31_0mm -> PT.HS3_W31.ordinal
}

// The label table is chosen by the QL model family found in the model name.
internal fun QLPrintSettings.LabelSize.toQlLabelSize(modelName: String): Int {
    // The branches are tried in order and each pattern is a plain substring test, since none uses
    // regex metacharacters. A name such as QL_820NWB matches QL_8 and takes the first table. A
    // name that matches no family reaches the final branch and throws IllegalArgumentException.
    // Each family returns ordinals of its own LabelInfo enum, so the same label size can give
    // different Ints for different families.
    return when {
        // QL_5, QL_7 and QL_8 match names that continue directly with that digit after the
        // underscore. Names such as QL_1100 have a 1 there, so none of the three matches them.
        // Sizes not listed in this table fall through to the final else, which returns
        // QL700.UNSUPPORT, so RollW102, for example, is unsupported here.
        Regex("QL_5").containsMatchIn(modelName) ||
                Regex("QL_7").containsMatchIn(modelName) ||
                Regex("QL_8").containsMatchIn(modelName) -> when (this) {
            QLPrintSettings.LabelSize.DieCutW17H54 -> QL700.W17H54.ordinal
            QLPrintSettings.LabelSize.DieCutW17H87 -> QL700.W17H87.ordinal
            QLPrintSettings.LabelSize.DieCutW23H23 -> QL700.W23H23.ordinal
            QLPrintSettings.LabelSize.DieCutW29H42 -> QL700.W29H42.ordinal
            QLPrintSettings.LabelSize.DieCutW29H90 -> QL700.W29H90.ordinal
            QLPrintSettings.LabelSize.DieCutW38H90 -> QL700.W38H90.ordinal
            QLPrintSettings.LabelSize.DieCutW39H48 -> QL700.W39H48.ordinal
            QLPrintSettings.LabelSize.DieCutW52H29 -> QL700.W52H29.ordinal
            QLPrintSettings.LabelSize.DieCutW62H29 -> QL700.W62H29.ordinal
            QLPrintSettings.LabelSize.DieCutW62H100 -> QL700.W62H100.ordinal
            QLPrintSettings.LabelSize.RollW12 -> QL700.W12.ordinal
            QLPrintSettings.LabelSize.RollW29 -> QL700.W29.ordinal
            QLPrintSettings.LabelSize.RollW38 -> QL700.W38.ordinal
            QLPrintSettings.LabelSize.RollW50 -> QL700.W50.ordinal
            QLPrintSettings.LabelSize.RollW62 -> QL700.W62.ordinal
            QLPrintSettings.LabelSize.DieCutW60H86 -> QL700.W60H86.ordinal
            QLPrintSettings.LabelSize.DieCutW54H29 -> QL700.W54H29.ordinal
            QLPrintSettings.LabelSize.RoundW12DIA -> QL700.W12DIA.ordinal
            QLPrintSettings.LabelSize.RoundW24DIA -> QL700.W24DIA.ordinal
            QLPrintSettings.LabelSize.RoundW58DIA -> QL700.W58DIA.ordinal
            // Within this family only names containing QL_8 get the 54 mm roll, so QL_820NWB gets
            // W54 while QL_710W gets UNSUPPORT.
            QLPrintSettings.LabelSize.RollW54 -> if (Regex("QL_8").containsMatchIn(modelName)) {
                QL700.W54.ordinal
            } else {
                QL700.UNSUPPORT.ordinal
            }
            // RollW62RB has the same QL_8 restriction as RollW54 above.
            QLPrintSettings.LabelSize.RollW62RB -> if (Regex("QL_8").containsMatchIn(modelName)) {
                QL700.W62RB.ordinal
            } else {
                QL700.UNSUPPORT.ordinal
            }
            // This narrower test matches QL_800 and QL_820 but not QL_810, so a QL_810W model name
            // gets UNSUPPORT for this size.
            QLPrintSettings.LabelSize.DieCutW62H60 -> if (Regex("QL_800").containsMatchIn(modelName) || Regex("QL_820").containsMatchIn(modelName)) {
                QL700.W62H60.ordinal
            } else {
                QL700.UNSUPPORT.ordinal
            }
            // DieCutW62H75 has the same QL_800 and QL_820 restriction as DieCutW62H60 above.
            QLPrintSettings.LabelSize.DieCutW62H75 -> if (Regex("QL_800").containsMatchIn(modelName) || Regex("QL_820").containsMatchIn(modelName)) {
                QL700.W62H75.ordinal
            } else {
                QL700.UNSUPPORT.ordinal
            }
            else -> QL700.UNSUPPORT.ordinal
        }
        // Two patterns are needed because QL_1110 doesn't contain QL_110: after QL_11 it has a 1
        // where that pattern needs a 0. QL_1115 matches neither pattern and goes on to the next
        // branch.
        Regex("QL_110").containsMatchIn(modelName) ||
                Regex("QL_1110").containsMatchIn(modelName) -> when (this) {
            QLPrintSettings.LabelSize.DieCutW17H54 -> QL1100.W17H54.ordinal
            QLPrintSettings.LabelSize.DieCutW17H87 -> QL1100.W17H87.ordinal
            QLPrintSettings.LabelSize.DieCutW23H23 -> QL1100.W23H23.ordinal
            QLPrintSettings.LabelSize.DieCutW29H42 -> QL1100.W29H42.ordinal
            QLPrintSettings.LabelSize.DieCutW29H90 -> QL1100.W29H90.ordinal
            QLPrintSettings.LabelSize.DieCutW38H90 -> QL1100.W38H90.ordinal
            QLPrintSettings.LabelSize.DieCutW39H48 -> QL1100.W39H48.ordinal
            QLPrintSettings.LabelSize.DieCutW52H29 -> QL1100.W52H29.ordinal
            QLPrintSettings.LabelSize.DieCutW62H29 -> QL1100.W62H29.ordinal
            QLPrintSettings.LabelSize.DieCutW62H100 -> QL1100.W62H100.ordinal
            QLPrintSettings.LabelSize.RollW12 -> QL1100.W12.ordinal
            QLPrintSettings.LabelSize.RollW29 -> QL1100.W29.ordinal
            QLPrintSettings.LabelSize.RollW38 -> QL1100.W38.ordinal
            QLPrintSettings.LabelSize.RollW50 -> QL1100.W50.ordinal
            QLPrintSettings.LabelSize.RollW62 -> QL1100.W62.ordinal
            QLPrintSettings.LabelSize.DieCutW60H86 -> QL1100.W60H86.ordinal
            QLPrintSettings.LabelSize.RoundW12DIA -> QL1100.W12DIA.ordinal
            QLPrintSettings.LabelSize.RoundW24DIA -> QL1100.W24DIA.ordinal
            QLPrintSettings.LabelSize.RoundW58DIA -> QL1100.W58DIA.ordinal
            // Here the 54 mm roll is accepted without any name check, unlike in the first table.
            // DieCutW54H29 isn't listed in this table, so it falls to UNSUPPORT.
            QLPrintSettings.LabelSize.RollW54 -> QL1100.W54.ordinal
            QLPrintSettings.LabelSize.RollW102 -> QL1100.W102.ordinal
            QLPrintSettings.LabelSize.DieCutW102H51 -> QL1100.W102H51.ordinal
            QLPrintSettings.LabelSize.DieCutW102H152 -> QL1100.W102H152.ordinal
            QLPrintSettings.LabelSize.RollW103 -> QL1100.W103.ordinal
            QLPrintSettings.LabelSize.DieCutW103H164 -> QL1100.W103H164.ordinal
            else -> QL1100.UNSUPPORT.ordinal
        }
        // QL_1115 has a table of its own. It holds everything in the QL1100 table plus the four DT
        // sizes.
        Regex("QL_1115").containsMatchIn(modelName) -> {
            when (this) {
                QLPrintSettings.LabelSize.DieCutW17H54 -> QL1115.W17H54.ordinal
                QLPrintSettings.LabelSize.DieCutW17H87 -> QL1115.W17H87.ordinal
                QLPrintSettings.LabelSize.DieCutW23H23 -> QL1115.W23H23.ordinal
                QLPrintSettings.LabelSize.DieCutW29H42 -> QL1115.W29H42.ordinal
                QLPrintSettings.LabelSize.DieCutW29H90 -> QL1115.W29H90.ordinal
                QLPrintSettings.LabelSize.DieCutW38H90 -> QL1115.W38H90.ordinal
                QLPrintSettings.LabelSize.DieCutW39H48 -> QL1115.W39H48.ordinal
                QLPrintSettings.LabelSize.DieCutW52H29 -> QL1115.W52H29.ordinal
                QLPrintSettings.LabelSize.DieCutW62H29 -> QL1115.W62H29.ordinal
                QLPrintSettings.LabelSize.DieCutW62H100 -> QL1115.W62H100.ordinal
                QLPrintSettings.LabelSize.RollW12 -> QL1115.W12.ordinal
                QLPrintSettings.LabelSize.RollW29 -> QL1115.W29.ordinal
                QLPrintSettings.LabelSize.RollW38 -> QL1115.W38.ordinal
                QLPrintSettings.LabelSize.RollW50 -> QL1115.W50.ordinal
                QLPrintSettings.LabelSize.RollW62 -> QL1115.W62.ordinal
                QLPrintSettings.LabelSize.DieCutW60H86 -> QL1115.W60H86.ordinal
                QLPrintSettings.LabelSize.RoundW12DIA -> QL1115.W12DIA.ordinal
                QLPrintSettings.LabelSize.RoundW24DIA -> QL1115.W24DIA.ordinal
                QLPrintSettings.LabelSize.RoundW58DIA -> QL1115.W58DIA.ordinal
                QLPrintSettings.LabelSize.RollW54 -> QL1115.W54.ordinal
                QLPrintSettings.LabelSize.RollW102 -> QL1115.W102.ordinal
                QLPrintSettings.LabelSize.DieCutW102H51 -> QL1115.W102H51.ordinal
                QLPrintSettings.LabelSize.DieCutW102H152 -> QL1115.W102H152.ordinal
                QLPrintSettings.LabelSize.RollW103 -> QL1115.W103.ordinal
                QLPrintSettings.LabelSize.DieCutW103H164 -> QL1115.W103H164.ordinal
                // The DT roll sizes appear only in this table, so any other family returns
                // UNSUPPORT for them.
                QLPrintSettings.LabelSize.DTRollW90 -> QL1115.DT_W90.ordinal
                QLPrintSettings.LabelSize.DTRollW102 -> QL1115.DT_W102.ordinal
                QLPrintSettings.LabelSize.DTRollW102H51 -> QL1115.DT_W102H51.ordinal
                QLPrintSettings.LabelSize.DTRollW102H152 -> QL1115.DT_W102H152.ordinal
                else -> QL1115.UNSUPPORT.ordinal
            }
        }
        else -> throw IllegalArgumentException("Undeveloped model")
    }
}

/**
 * RJ density is centred on 0 with Neutral at 0, unlike the 0 to 10 PJ scale. StrongLevel2 gives 2
 * here but 7 from toPjDensity.
 */
internal fun RJPrintSettings.Density.toRjDensity(): Int = when (this) {
    RJPrintSettings.Density.WeakLevel5 -> -5
    RJPrintSettings.Density.WeakLevel4 -> -4
    RJPrintSettings.Density.WeakLevel3 -> -3
    RJPrintSettings.Density.WeakLevel2 -> -2
    RJPrintSettings.Density.WeakLevel1 -> -1
    RJPrintSettings.Density.Neutral -> 0
    RJPrintSettings.Density.StrongLevel1 -> 1
    RJPrintSettings.Density.StrongLevel2 -> 2
    RJPrintSettings.Density.StrongLevel3 -> 3
    RJPrintSettings.Density.StrongLevel4 -> 4
    RJPrintSettings.Density.StrongLevel5 -> 5
    // The keep-printer-setting code is 0xFFFF, the same value toPjDensity uses, and it lies
    // outside the −5 to 5 level range.
    RJPrintSettings.Density.UsePrinterSetting -> 0xFFFF
}

/**
 * TD density uses the same −5 to 5 values and the same 0xFFFF code as the RJ mapping above, entry
 * for entry.
 */
internal fun TDPrintSettings.Density.toTdDensity(): Int = when (this) {
    TDPrintSettings.Density.WeakLevel5 -> -5
    TDPrintSettings.Density.WeakLevel4 -> -4
    TDPrintSettings.Density.WeakLevel3 -> -3
    TDPrintSettings.Density.WeakLevel2 -> -2
    TDPrintSettings.Density.WeakLevel1 -> -1
    TDPrintSettings.Density.Neutral -> 0
    TDPrintSettings.Density.StrongLevel1 -> 1
    TDPrintSettings.Density.StrongLevel2 -> 2
    TDPrintSettings.Density.StrongLevel3 -> 3
    TDPrintSettings.Density.StrongLevel4 -> 4
    TDPrintSettings.Density.StrongLevel5 -> 5
    TDPrintSettings.Density.UsePrinterSetting -> 0xFFFF
}
