/*
 * Exposes the fields of one printer-SDK settings object, whose concrete class is not fixed at
 * compile time, through typed, nullable getters. Each getter narrows printSettings with a safe
 * cast to the class that declares the field it reads, so a caller can ask any getter whatever the
 * model family and gets null where the cast fails. Prefixes such as Pj, Pt, Ql, Rj and Td tell
 * apart getters that read same-named fields from different settings classes. No state is held
 * besides the wrapped reference, and each call reads the field at that moment, so later changes to
 * the wrapped object show through and calls can come in any order.
 */
package net.obnelia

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
 * Wraps a print settings object of the printer SDK. It could be:
 *  - MWPrintSettings
 *  - PJPrintSettings
 *  - PTPrintSettings
 *  - QLPrintSettings
 *  - RJPrintSettings
 *  - TDPrintSettings
 * Each getter returns null when the wrapped settings are not of the type it reads.
 */
class PrintSettingsWrapper (
    val printSettings: Any
) {
    /**
     * The as? cast yields null instead of throwing when printSettings is another class, and ?.
     * then skips the read, so a mismatch never raises ClassCastException.
     */
    fun getFeedMode(): PJPrintSettings.FeedMode? = (printSettings as? PJPrintSettings)?.feedMode
    fun getPjForceStretchPrintableArea(): Int? = (printSettings as? PJPrintSettings)?.forceStretchPrintableArea
    fun isPtForceVanishingMargin(): Boolean? = (printSettings as? PTPrintSettings)?.isForceVanishingMargin()
    /**
     * Getters cast to PrintImageSettings rather than a concrete class, so they return a value for
     * whichever wrapped object is a PrintImageSettings, across families.
     */
    fun getHAlignment(): PrintImageSettings.HorizontalAlignment? = (printSettings as? PrintImageSettings)?.hAlignment
    fun isPtHalfCut(): Boolean? = (printSettings as? PTPrintSettings)?.isHalfCut()
    fun getHalftone(): PrintImageSettings.Halftone? = (printSettings as? PrintImageSettings)?.halftone
    fun getHalftoneThreshold(): Int? = (printSettings as? PrintImageSettings)?.halftoneThreshold
    fun getImageRotation(): PrintImageSettings.Rotation? = (printSettings as? PrintImageSettings)?.imageRotation
    /**
     * PTPrintSettings and QLPrintSettings each have their own LabelSize type, hence two getters
     * with different return types.
     */
    fun getPtLabelSize(): PTPrintSettings.LabelSize? = (printSettings as? PTPrintSettings)?.labelSize
    fun getQlLabelSize(): QLPrintSettings.LabelSize? = (printSettings as? QLPrintSettings)?.labelSize
    /**
     * A null here means the cast failed, not that zero copies are set; callers must not treat null
     * as 0.
     */
    fun getNumCopies(): Int? = (printSettings as? PrintImageSettings)?.numCopies
    fun getPaperInsertionPosition(): PJPrintSettings.PaperInsertionPosition? = (printSettings as? PJPrintSettings)?.paperInsertionPosition
    fun getMwPaperSize(): MWPrintSettings.PaperSize? = (printSettings as? MWPrintSettings)?.paperSize
    /**
     * PJ paper size has its own PJPaperSize type, unlike the nested MWPrintSettings.PaperSize read
     * just above.
     */
    fun getPjPaperSize(): PJPaperSize? = (printSettings as? PJPrintSettings)?.paperSize
    fun getPaperType(): PJPrintSettings.PaperType? = (printSettings as? PJPrintSettings)?.paperType
    /**
     * Reads the same-named isPeelLabel field as the next getter, but from RJPrintSettings; on a
     * TDPrintSettings object this one returns null.
     */
    fun isRjPeelLabel(): Boolean? = (printSettings as? RJPrintSettings)?.isPeelLabel
    fun isTdPeelLabel(): Boolean? = (printSettings as? TDPrintSettings)?.isPeelLabel
    fun isPrintDashLine(): Boolean? = (printSettings as? PJPrintSettings)?.isPrintDashLine
    fun getPrintOrientation(): PrintImageSettings.Orientation? = (printSettings as? PrintImageSettings)?.printOrientation
    fun getPrintQuality(): PrintImageSettings.PrintQuality? = (printSettings as? PrintImageSettings)?.printQuality
    fun getPrintSpeed(): PJPrintSettings.PrintSpeed? = (printSettings as? PJPrintSettings)?.printSpeed
    fun getPrinterModel(): PrinterModel? = (printSettings as? PrintImageSettings)?.printerModel
    /**
     * Both resolution getters return PrintImageSettings.Resolution, yet each reads only from its
     * own class, so at most one of them is non-null for a given object.
     */
    fun getPtResolution(): PrintImageSettings.Resolution? = (printSettings as? PTPrintSettings)?.resolution
    fun getQlResolution(): PrintImageSettings.Resolution? = (printSettings as? QLPrintSettings)?.resolution
    fun getRollCase(): PJPrintSettings.RollCase? = (printSettings as? PJPrintSettings)?.rollCase
    fun isRotate180degrees(): Boolean? = (printSettings as? RJPrintSettings)?.isRotate180degrees
    /**
     * The three autoCutForEachPageCount getters split by class; for example a QLPrintSettings
     * object gives a value from getQlAutoCutForEachPageCount and null from the Pt and Td variants.
     */
    fun getPtAutoCutForEachPageCount(): Int? = (printSettings as? PTPrintSettings)?.autoCutForEachPageCount
    fun getScaleMode(): PrintImageSettings.ScaleMode? = (printSettings as? PrintImageSettings)?.scaleMode
    fun getQlAutoCutForEachPageCount(): Int? = (printSettings as? QLPrintSettings)?.autoCutForEachPageCount
    /**
     * Boxed as Float? because of the safe call, so a value of 0f stays distinct from null.
     */
    fun getScaleValue(): Float? = (printSettings as? PrintImageSettings)?.scaleValue
    fun getTdAutoCutForEachPageCount(): Int? = (printSettings as? TDPrintSettings)?.autoCutForEachPageCount
    fun isSkipStatusCheck(): Boolean? = (printSettings as? PrintImageSettings)?.isSkipStatusCheck
    fun isPtAutoCut(): Boolean? = (printSettings as? PTPrintSettings)?.isAutoCut()
    fun isSpecialTapePrint(): Boolean? = (printSettings as? PTPrintSettings)?.isSpecialTapePrint()
    fun isQlAutoCut(): Boolean? = (printSettings as? QLPrintSettings)?.isAutoCut()
    fun isTrimTrailingBlankData(): Boolean? = (printSettings as? PrintImageSettings)?.isTrimTrailingBlankData()
    fun isTdAutoCut(): Boolean? = (printSettings as? TDPrintSettings)?.isAutoCut()
    fun isUsingCarbonCopyPaper(): Boolean? = (printSettings as? PJPrintSettings)?.isUsingCarbonCopyPaper()
    /**
     * The three bi-color enhancement getters all read from QLPrintSettings only.
     */
    fun getBiColorBlueEnhancement(): Int? = (printSettings as? QLPrintSettings)?.biColorBlueEnhancement
    fun getVAlignment(): PrintImageSettings.VerticalAlignment? = (printSettings as? PrintImageSettings)?.vAlignment
    fun getBiColorGreenEnhancement(): Int? = (printSettings as? QLPrintSettings)?.biColorGreenEnhancement
    /**
     * Each work-path getter reads the field from one class; for reference types like this String,
     * a null can also come from the field itself, so null alone does not show which case occurred.
     */
    fun getMwWorkPath(): String? = (printSettings as? MWPrintSettings)?.workPath
    fun getBiColorRedEnhancement(): Int? = (printSettings as? QLPrintSettings)?.biColorRedEnhancement
    fun getPjWorkPath(): String? = (printSettings as? PJPrintSettings)?.workPath
    fun isChainPrint(): Boolean? = (printSettings as? PTPrintSettings)?.isChainPrint()
    fun getPtWorkPath(): String? = (printSettings as? PTPrintSettings)?.workPath
    fun getCompress(): PrintImageSettings.CompressMode? = (printSettings as? PrintImageSettings)?.compress
    fun getQlWorkPath(): String? = (printSettings as? QLPrintSettings)?.workPath
    /**
     * Custom paper size exists here only for RJ and TD settings, each read through its own getter.
     */
    fun getRjCustomPaperSize(): CustomPaperSize? = (printSettings as? RJPrintSettings)?.customPaperSize
    fun getRjWorkPath(): String? = (printSettings as? RJPrintSettings)?.workPath
    fun getTdCustomPaperSize(): CustomPaperSize? = (printSettings as? TDPrintSettings)?.customPaperSize
    fun getTdWorkPath(): String? = (printSettings as? TDPrintSettings)?.workPath
    /**
     * Read only when the wrapped object is a TDPrintSettings.
     */
    fun getCustomRecord(): String? = (printSettings as? TDPrintSettings)?.customRecord
    fun isQlCutAtEnd(): Boolean? = (printSettings as? QLPrintSettings)?.isCutAtEnd()
    fun isCutOnlyFirst(): Boolean? = null
    fun isTdCutAtEnd(): Boolean? = (printSettings as? TDPrintSettings)?.isCutAtEnd()
    fun isCutPause(): Boolean? = (printSettings as? PTPrintSettings)?.isCutPause()
    fun isCutmarkPrint(): Boolean? = (printSettings as? PTPrintSettings)?.isCutmarkPrint()
    /**
     * Density is a distinct nested type in PJ, RJ and TD settings, so the three getters cannot
     * share one return type.
     */
    fun getPjDensity(): PJPrintSettings.Density? = (printSettings as? PJPrintSettings)?.density
    fun getRjDensity(): RJPrintSettings.Density? = (printSettings as? RJPrintSettings)?.density
    fun getTdDensity(): TDPrintSettings.Density? = (printSettings as? TDPrintSettings)?.density
    fun getExtraFeedDots(): Int? = (printSettings as? PJPrintSettings)?.extraFeedDots
    fun getPtFeedDirectionMargins(): Int? = (printSettings as? PTPrintSettings)?.feedDirectionMargins
    fun getQlFeedDirectionMargins(): Int? = (printSettings as? QLPrintSettings)?.feedDirectionMargins
    fun getRjFeedDirectionMargins(): Int? = (printSettings as? RJPrintSettings)?.feedDirectionMargins
    /**
     * Feed-direction margins are read per class for PT, QL, RJ and TD; MW and PJ settings give
     * null from all four.
     */
    fun getTdFeedDirectionMargins(): Int? = (printSettings as? TDPrintSettings)?.feedDirectionMargins
}
