/*
 * Holds the option values for one print job on a printer of the model given at construction, and
 * implements PrintSettings, PrintImageSettings and Serializable. The constructor stores the model
 * and then gives every option a default, choosing the paper size from the model. Callers then
 * adjust the values through the setters. Most enum getters return a fixed fallback when their
 * field holds null, while primitive fields and the work path come back as stored.
 * copyPrintSettings builds a fresh instance for another model and then overwrites all of its
 * option fields with this instance's values.
 */
package com.brother.sdk.lmprinter.setting;

import com.brother.sdk.lmprinter.PrinterModel;

import java.io.Serializable;

import com.brother.sdk.lmprinter.setting.PrintSettings;

public class MWPrintSettings implements PrintSettings, PrintImageSettings, Serializable {

    /**
     * Fixed at construction and has no setter, so copyPrintSettings is the way to carry the same
     * options to a different model.
     */
    private PrinterModel printerModel;

    private PrintImageSettings.ScaleMode scaleMode;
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
    private PaperSize paperSize;

    /**
     * The defaults do not set this, so it stays null until setWorkPath is called, and getWorkPath
     * applies no fallback.
     */
    private String workPath;
    /**
     * Starts false, the Java default, because setDefaultPrintSettings does not assign it.
     */
    private boolean trimTrailingBlankData;

    public enum PaperSize {
        A6,
        A7
    }

    public MWPrintSettings(PrinterModel printerModel) {
        this.printerModel = printerModel;
        setDefaultPrintSettings();
    }

    /**
     * Runs from the constructor after printerModel is stored, which the paper size choice at the
     * end depends on. The enum values here match the getters' null fallbacks, except that the
     * paper size getter falls back to A6 for every model.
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
        this.paperSize = PaperSize.A6;

        // For example, settings built for MW_170 end with A7, while a model not in this list keeps
        // A6.
        if (printerModel == PrinterModel.MW_140BT || printerModel == PrinterModel.MW_145BT || printerModel == PrinterModel.MW_145MFi || printerModel == PrinterModel.MW_170) {
            this.paperSize = PaperSize.A7;
        }
    }

    /**
     * The new instance first gets the defaults for the given model, then every option field is
     * overwritten from this one, so only printerModel differs. The model-based paper size choice
     * is replaced by this object's paper size: copying A6 settings to MW_140BT yields A6, not A7.
     */
    public MWPrintSettings copyPrintSettings(PrinterModel printerModel) {
        MWPrintSettings targetSettings = new MWPrintSettings(printerModel);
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
        targetSettings.workPath = this.workPath;
        return targetSettings;
    }

    @Override
    public PrintImageSettings.ScaleMode getScaleMode() {
        // A null set through setScaleMode reads back as FitPageAspect, the same value the
        // constructor assigns.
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
     * No range check is done here or in the setter, and the default is 128.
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

    /**
     * Returned as stored, so a zero or negative count set through setNumCopies passes through
     * unchanged.
     */
    @Override
    public int getNumCopies() {
        return numCopies;
    }

    @Override
    public boolean isSkipStatusCheck() { return skipStatusCheck; }

    @Override
    public PrintImageSettings.PrintQuality getPrintQuality() {
        return printQuality == null ? PrintQuality.Best : printQuality;
    }

    @Override
    public PrinterModel getPrinterModel() {
        return this.printerModel;
    }

    /**
     * Falls back to A6 when the field is null, even for the four models whose constructor default
     * is A7.
     */
    public PaperSize getPaperSize() {
        return paperSize == null ? PaperSize.A6 : paperSize;
    }

    public String getWorkPath() {
        return workPath;
    }

    @Override
    public boolean isTrimTrailingBlankData() {
        return trimTrailingBlankData;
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

    /**
     * Accepts any int without checking.
     */
    public void setNumCopies(int numCopies) {
        this.numCopies = numCopies;
    }

    public void setSkipStatusCheck(boolean skipStatusCheck) {
        this.skipStatusCheck = skipStatusCheck;
    }

    public void setPrintQuality(PrintImageSettings.PrintQuality printQuality) {
        this.printQuality = printQuality;
    }

    public void setPaperSize(PaperSize paperSize) {
        this.paperSize = paperSize;
    }

    public void setWorkPath(String workPath) {
        this.workPath = workPath;
    }

    public void setTrimTrailingBlankData(boolean trimTrailingBlankData) {
        this.trimTrailingBlankData = trimTrailingBlankData;
    }
}
