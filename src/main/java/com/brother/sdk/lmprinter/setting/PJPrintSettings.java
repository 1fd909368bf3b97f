/*
 * Holds the option values for one print job on a printer of the model given at construction. It
 * covers the shared image options plus paper, insertion position, feed, density, roll case, speed
 * and related options, and implements PrintSettings, PrintImageSettings and Serializable. The
 * constructor stores the model and fills defaults through setDefaultPrintSettings. Setters store
 * values without checks. Most enum getters substitute a fixed fallback for null, while paperSize,
 * the primitive fields and the work path come back as stored. copyPrintSettings creates a
 * defaulted instance for another model and overwrites its option fields with this one's values.
 */
package com.brother.sdk.lmprinter.setting;

import com.brother.sdk.lmprinter.PrinterModel;

import java.io.Serializable;

import com.brother.sdk.lmprinter.setting.PrintSettings;

public class PJPrintSettings implements PrintSettings, PrintImageSettings, Serializable {

    /**
     * Fixed at construction and has no setter, so copyPrintSettings is the way to carry options
     * over to another model.
     */
    private PrinterModel printerModel;

    private ScaleMode scaleMode;
    private float scaleValue;
    private PrintImageSettings.Orientation printOrientation;
    private PrintImageSettings.Rotation imageRotation;
    private PrintImageSettings.Halftone halftone;
    private int halftoneThreshold;
    private PrintImageSettings.HorizontalAlignment hAlignment;
    private PrintImageSettings.VerticalAlignment vAlignment;
    private PrintImageSettings.CompressMode compress;
    private int numCopies;
    private boolean skipStatusCheck;
    private PrintImageSettings.PrintQuality printQuality;

    /**
     * Holds a PJPaperSize object rather than an enum constant, and the defaults build it with
     * PJPaperSize.newPaperSize.
     */
    private PJPaperSize paperSize;
    private PaperType paperType;
    private PaperInsertionPosition paperInsertionPosition;
    private FeedMode feedMode;
    /**
     * Starts at 0 and is stored as given, with no range enforced here.
     */
    private int extraFeedDots;
    private Density density;
    private RollCase rollCase;
    private PrintSpeed printSpeed;
    private boolean usingCarbonCopyPaper;

    /**
     * Not assigned by setDefaultPrintSettings, so it starts at 0, the Java int default, and
     * changes only through its setter or a copy.
     */
    private int forceStretchPrintableArea;

    private boolean printDashLine;
    /**
     * Starts null, and trimTrailingBlankData starts false, because the defaults set neither.
     */
    private String workPath;
    private boolean trimTrailingBlankData;

    /**
     * Roll is both the constructor default and the getter's fallback for null.
     */
    public enum PaperType {
        Roll,
        CutSheet,
        PerforatedRoll
    }

    public enum PaperInsertionPosition {
        Left,
        Center,
        Right
    }

    public enum FeedMode {
        NoFeed,
        FixedPage,
        EndOfPage,
        EndOfPageRetract
    }

    /**
     * Five weak levels, a neutral level, five strong levels and UsePrinterSetting, which is the
     * default and the null fallback.
     */
    public enum Density {
        WeakLevel5,
        WeakLevel4,
        WeakLevel3,
        WeakLevel2,
        WeakLevel1,
        Neutral,
        StrongLevel1,
        StrongLevel2,
        StrongLevel3,
        StrongLevel4,
        StrongLevel5,
        UsePrinterSetting
    }

    /**
     * None is the default and the value getRollCase returns for null.
     */
    public enum RollCase {
        None,
        PARC001_NoAntiCurl,
        PARC001,
        PARC001_ShortFeed,
        KeepPrinterSetting
    }

    /**
     * HighSpeed is both the constructor default and the null fallback in getPrintSpeed.
     */
    public enum PrintSpeed {
        HighSpeed,
        MediumHighSpeed,
        MediumLowSpeed,
        LowSpeed,
        Fast_DraftQuality,
        Fast_LineConversion,
        UsePrinterSetting,
        Speed_2_5inchPerSec,
        Speed_1_9inchPerSec,
        Speed_1_6inchPerSec,
        Speed_1_1inchPerSec
    }

    public PJPrintSettings(PrinterModel printerModel) {
        this.printerModel = printerModel;
        setDefaultPrintSettings();
    }

    /**
     * Called from the constructor after printerModel is stored. The paper size default is A4,
     * obtained from PJPaperSize.newPaperSize, and every enum default here equals the value its
     * getter substitutes for null.
     */
    private void setDefaultPrintSettings() {

        this.scaleMode = ScaleMode.FitPageAspect;
        this.scaleValue = 1.0f;
        this.printOrientation = Orientation.Portrait;
        this.imageRotation = Rotation.Rotate0;
        this.halftone = Halftone.Threshold;
        this.hAlignment = HorizontalAlignment.Left;
        this.vAlignment = VerticalAlignment.Top;
        this.compress = CompressMode.Mode9;
        this.halftoneThreshold = 128;
        this.numCopies = 1;
        this.skipStatusCheck = false;
        this.printQuality = PrintQuality.Best;
        this.paperSize = PJPaperSize.newPaperSize(PJPaperSize.PaperSize.A4);
        this.paperType = PaperType.Roll;
        this.paperInsertionPosition = PaperInsertionPosition.Left;
        this.feedMode = FeedMode.NoFeed;
        this.extraFeedDots = 0;
        this.density = Density.UsePrinterSetting;
        this.rollCase = RollCase.None;
        this.printSpeed = PrintSpeed.HighSpeed;
        this.usingCarbonCopyPaper = false;
        this.printDashLine = false;
    }

    /**
     * Builds a defaulted instance for the given model, then overwrites every option field with
     * this object's value, so only printerModel differs. paperSize is assigned by reference, so
     * afterwards both objects point to the same PJPaperSize instance. forceStretchPrintableArea is
     * also copied, so a value such as 5 set here replaces the 0 the new instance started with.
     */
    public PJPrintSettings copyPrintSettings(PrinterModel printerModel) {
        PJPrintSettings targetSettings = new PJPrintSettings(printerModel);
        targetSettings.scaleMode = this.scaleMode;
        targetSettings.scaleValue = this.scaleValue;
        targetSettings.printOrientation = this.printOrientation;
        targetSettings.imageRotation = this.imageRotation;
        targetSettings.halftone = this.halftone;
        targetSettings.hAlignment = this.hAlignment;
        targetSettings.vAlignment = this.vAlignment;
        targetSettings.compress = this.compress;
        targetSettings.halftoneThreshold = this.halftoneThreshold;
        targetSettings.numCopies = this.numCopies;
        targetSettings.skipStatusCheck = this.skipStatusCheck;
        targetSettings.printQuality = this.printQuality;
        targetSettings.trimTrailingBlankData = this.trimTrailingBlankData;
        targetSettings.paperSize = this.paperSize;
        targetSettings.paperType = this.paperType;
        targetSettings.paperInsertionPosition = this.paperInsertionPosition;
        targetSettings.feedMode = this.feedMode;
        targetSettings.extraFeedDots = this.extraFeedDots;
        targetSettings.density = this.density;
        targetSettings.rollCase = this.rollCase;
        targetSettings.printSpeed = this.printSpeed;
        targetSettings.usingCarbonCopyPaper = this.usingCarbonCopyPaper;
        targetSettings.printDashLine = this.printDashLine;
        targetSettings.workPath = this.workPath;
        targetSettings.forceStretchPrintableArea = this.forceStretchPrintableArea;
        return targetSettings;
    }

    @Override
    public PrinterModel getPrinterModel() {
        return this.printerModel;
    }

    @Override
    public PrintImageSettings.ScaleMode getScaleMode() {
        return scaleMode == null ? ScaleMode.FitPageAspect : scaleMode;
    }

    @Override
    public float getScaleValue() {
        return scaleValue;
    }

    @Override
    public PrintImageSettings.Orientation getPrintOrientation() {
        return printOrientation == null ? Orientation.Portrait : printOrientation;
    }

    @Override
    public PrintImageSettings.Rotation getImageRotation() {
        return imageRotation == null ? Rotation.Rotate0 : imageRotation;
    }

    @Override
    public PrintImageSettings.Halftone getHalftone() {
        return halftone == null ? Halftone.Threshold : halftone;
    }

    /**
     * Returned as stored without a range check, and the default is 128.
     */
    @Override
    public int getHalftoneThreshold() {
        return halftoneThreshold;
    }

    @Override
    public PrintImageSettings.HorizontalAlignment getHAlignment() {
        return hAlignment == null ? HorizontalAlignment.Left : hAlignment;
    }

    @Override
    public PrintImageSettings.VerticalAlignment getVAlignment() {
        return vAlignment == null ? VerticalAlignment.Top : vAlignment;
    }

    @Override
    public PrintImageSettings.CompressMode getCompress() {
        return compress == null ? CompressMode.Mode9 : compress;
    }

    @Override
    public int getNumCopies() {
        // Zero or negative counts set through setNumCopies come back unchanged.
        return numCopies;
    }

    @Override
    public boolean isSkipStatusCheck() { return skipStatusCheck; }

    @Override
    public PrintImageSettings.PrintQuality getPrintQuality() {
        return printQuality == null ? PrintQuality.Best : printQuality;
    }

    /**
     * Unlike the enum getters, this applies no fallback, so after setPaperSize(null) it returns
     * null.
     */
    public PJPaperSize getPaperSize() {
        return paperSize;
    }

    public PaperType getPaperType() {
        return paperType == null ? PaperType.Roll : paperType;
    }

    public PaperInsertionPosition getPaperInsertionPosition() {
        return paperInsertionPosition == null ? PaperInsertionPosition.Left : paperInsertionPosition;
    }

    /**
     * A null feed mode reads back as NoFeed, matching the constructor default.
     */
    public FeedMode getFeedMode() {
        return feedMode == null ? FeedMode.NoFeed : feedMode;
    }

    /**
     * Returned as stored, and zero is the default.
     */
    public int getExtraFeedDots() {
        return extraFeedDots;
    }

    public Density getDensity() {
        return density == null ? Density.UsePrinterSetting : density;
    }

    public RollCase getRollCase() {
        return rollCase == null ? RollCase.None : rollCase;
    }

    public PrintSpeed getPrintSpeed() {
        return printSpeed == null ? PrintSpeed.HighSpeed : printSpeed;
    }

    public boolean isUsingCarbonCopyPaper() {
        return usingCarbonCopyPaper;
    }

    public boolean isPrintDashLine() {
        return printDashLine;
    }

    public String getWorkPath() {
        return workPath;
    }

    @Override
    public boolean isTrimTrailingBlankData() {
        return trimTrailingBlankData;
    }

    /**
     * Returns 0 unless a value was set here or copied in by copyPrintSettings.
     */
    public int getForceStretchPrintableArea() {
        return forceStretchPrintableArea;
    }

    public void setScaleMode(PrintImageSettings.ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void setPrintOrientation(PrintImageSettings.Orientation printOrientation) {
        this.printOrientation = printOrientation;
    }

    public void setImageRotation(PrintImageSettings.Rotation imageRotation) {
        this.imageRotation = imageRotation;
    }

    public void setHalftone(PrintImageSettings.Halftone halftone) {
        this.halftone = halftone;
    }

    public void setHalftoneThreshold(int halftoneThreshold) {
        this.halftoneThreshold = halftoneThreshold;
    }

    public void setHAlignment(PrintImageSettings.HorizontalAlignment hAlignment) {
        this.hAlignment = hAlignment;
    }

    public void setVAlignment(PrintImageSettings.VerticalAlignment vAlignment) {
        this.vAlignment = vAlignment;
    }

    public void setCompress(PrintImageSettings.CompressMode compress) {
        this.compress = compress;
    }

    public void setNumCopies(int numCopies) {
        this.numCopies = numCopies;
    }

    public void setSkipStatusCheck(boolean skipStatusCheck) {
        this.skipStatusCheck = skipStatusCheck;
    }

    public void setPrintQuality(PrintImageSettings.PrintQuality printQuality) {
        this.printQuality = printQuality;
    }

    /**
     * Stores the given reference as it is, including null, and getPaperSize returns it unchanged.
     */
    public void setPaperSize(PJPaperSize paperSize) {
        this.paperSize = paperSize;
    }

    public void setPaperType(PaperType paperType) {
        this.paperType = paperType;
    }

    public void setPaperInsertionPosition(PaperInsertionPosition paperInsertionPosition) {
        this.paperInsertionPosition = paperInsertionPosition;
    }

    public void setFeedMode(FeedMode feedMode) {
        this.feedMode = feedMode;
    }

    /**
     * Accepts any int, including a negative one, without checking.
     */
    public void setExtraFeedDots(int extraFeedDots) {
        this.extraFeedDots = extraFeedDots;
    }

    public void setDensity(Density density) {
        this.density = density;
    }

    public void setRollCase(RollCase rollCase) {
        this.rollCase = rollCase;
    }

    public void setPrintSpeed(PrintSpeed printSpeed) {
        this.printSpeed = printSpeed;
    }

    public void setUsingCarbonCopyPaper(boolean usingCarbonCopyPaper) {
        this.usingCarbonCopyPaper = usingCarbonCopyPaper;
    }

    public void setPrintDashLine(boolean printDashLine) {
        this.printDashLine = printDashLine;
    }

    public void setWorkPath(String workPath) {
        this.workPath = workPath;
    }

    public void setTrimTrailingBlankData(boolean trimTrailingBlankData) {
        this.trimTrailingBlankData = trimTrailingBlankData;
    }

    /**
     * Stores any int as given, and copyPrintSettings carries it over to the new instance.
     */
    public void setForceStretchPrintableArea(int forceStretchPrintableArea) {
        this.forceStretchPrintableArea = forceStretchPrintableArea;
    }
}
