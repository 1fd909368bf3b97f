/*
 * Holds the options for one print job as a mutable, serializable bean. The constructor records the
 * printer model and fills in the defaults, the getters and setters then read and replace single
 * values, and copyPrintSettings moves every option onto a new instance built for another model.
 * Enum-typed getters fall back to the same defaults when null has been stored, so callers never
 * get a null enum from them. Numeric, boolean and String values are returned exactly as stored,
 * with no range checks anywhere in the class.
 */
package com.brother.sdk.lmprinter.setting;

import com.brother.sdk.lmprinter.PrinterModel;

import java.io.Serializable;

import com.brother.sdk.lmprinter.setting.PrintSettings;

public class PTPrintSettings implements PrintSettings, PrintImageSettings, Serializable {
    private boolean autoCut;
    /**
     * Starts at 1 from the defaults. The setter stores any int, including zero or negative values.
     */
    private int autoCutForEachPageCount;
    private boolean chainPrint;
    private PrintImageSettings.CompressMode compress;
    private boolean cutPause;
    private boolean cutmarkPrint;
    /**
     * Not touched by setDefaultPrintSettings, so it stays at the int default of 0 until
     * setFeedDirectionMargins is called.
     */
    private int feedDirectionMargins;
    private boolean forceVanishingMargin;
    private PrintImageSettings.HorizontalAlignment hAlignment;
    private boolean halfCut;
    private PrintImageSettings.Halftone halftone;
    /**
     * Starts at 128. The setter does not clamp it to any range.
     */
    private int halftoneThreshold;
    private PrintImageSettings.Rotation imageRotation;
    private LabelSize labelSize;
    private int numCopies;
    /**
     * Fixed at construction because there is no setter. copyPrintSettings takes the model from its
     * argument instead of copying this field.
     */
    private PrinterModel printerModel;
    private PrintImageSettings.Orientation printOrientation;
    private PrintImageSettings.PrintQuality printQuality;
    private PrintImageSettings.Resolution resolution;
    private PrintImageSettings.ScaleMode scaleMode;
    private float scaleValue;
    private boolean skipStatusCheck;
    private boolean specialTapePrint;
    /**
     * Not set by the defaults, so it starts false from the boolean field default. It is still
     * copied by copyPrintSettings.
     */
    private boolean trimTrailingBlankData;
    private PrintImageSettings.VerticalAlignment vAlignment;
    /**
     * Stays null until setWorkPath is called, and getWorkPath returns it unchanged with no
     * fallback.
     */
    private String workPath;

    /**
     * Width6mm is the default here and the fallback used by getLabelSize when the stored value is
     * null.
     */
    public enum LabelSize {
        Width3_5mm,
        Width6mm,
        Width9mm,
        Width12mm,
        Width18mm,
        Width24mm,
        Width36mm,
        WidthHS_5_8mm,
        WidthHS_8_8mm,
        WidthHS_11_7mm,
        WidthHS_17_7mm,
        WidthHS_23_6mm,
        WidthFL_21x45mm,
        WidthHS_5_2mm,
        WidthHS_9_0mm,
        WidthHS_11_2mm,
        WidthHS_21_0mm,
        WidthHS_31_0mm
    }

    /**
     * Defaults must be applied before the model check. Otherwise setDefaultPrintSettings would
     * reset printQuality to Best and undo the per-model override. A null model passes both
     * equality tests and simply keeps Best.
     */
    public PTPrintSettings(PrinterModel printerModel) {
        this.printerModel = printerModel;
        setDefaultPrintSettings();
        // These two models start with Fast quality. Every other model keeps the Best set by the
        // defaults.
        if (printerModel == PrinterModel.PT_P900W || printerModel == PrinterModel.PT_P950NW) {
            this.printQuality = PrintImageSettings.PrintQuality.Fast;
        }
    }

    /**
     * Private and called only from the constructor. It leaves trimTrailingBlankData,
     * feedDirectionMargins and workPath at their Java field defaults of false, 0 and null.
     */
    private void setDefaultPrintSettings() {
        this.scaleMode = PrintImageSettings.ScaleMode.FitPageAspect;
        this.scaleValue = 1.0f;
        this.printOrientation = PrintImageSettings.Orientation.Portrait;
        this.imageRotation = PrintImageSettings.Rotation.Rotate0;
        this.halftone = PrintImageSettings.Halftone.Threshold;
        this.hAlignment = PrintImageSettings.HorizontalAlignment.Left;
        this.vAlignment = PrintImageSettings.VerticalAlignment.Top;
        this.compress = PrintImageSettings.CompressMode.Mode9;
        this.halftoneThreshold = 128;
        this.numCopies = 1;
        this.skipStatusCheck = false;
        this.printQuality = PrintImageSettings.PrintQuality.Best;
        this.labelSize = LabelSize.Width6mm;
        this.cutmarkPrint = false;
        this.autoCut = false;
        this.halfCut = false;
        this.chainPrint = false;
        this.autoCutForEachPageCount = 1;
        this.specialTapePrint = false;
        this.resolution = PrintImageSettings.Resolution.Normal;
        this.forceVanishingMargin = false;
        this.cutPause = false;
    }

    /**
     * The new instance first runs the constructor for model, including its quality override, and
     * then every option except printerModel is overwritten with this object's values. The enum and
     * String values are shared by reference, and both kinds are immutable.
     */
    public PTPrintSettings copyPrintSettings(PrinterModel model) {
        PTPrintSettings settings = new PTPrintSettings(model);
        settings.scaleMode = this.scaleMode;
        settings.scaleValue = this.scaleValue;
        settings.printOrientation = this.printOrientation;
        settings.imageRotation = this.imageRotation;
        settings.halftone = this.halftone;
        settings.hAlignment = this.hAlignment;
        settings.vAlignment = this.vAlignment;
        settings.compress = this.compress;
        settings.halftoneThreshold = this.halftoneThreshold;
        settings.numCopies = this.numCopies;
        settings.skipStatusCheck = this.skipStatusCheck;
        // This assignment replaces the model-specific default set by the constructor. For example,
        // a source holding Best copied onto one of the two Fast-default models produces a copy
        // with Best, not Fast.
        settings.printQuality = this.printQuality;
        settings.trimTrailingBlankData = this.trimTrailingBlankData;
        settings.labelSize = this.labelSize;
        settings.cutmarkPrint = this.cutmarkPrint;
        settings.cutPause = this.cutPause;
        settings.autoCut = this.autoCut;
        settings.halfCut = this.halfCut;
        settings.chainPrint = this.chainPrint;
        settings.specialTapePrint = this.specialTapePrint;
        settings.resolution = this.resolution;
        settings.autoCutForEachPageCount = this.autoCutForEachPageCount;
        settings.forceVanishingMargin = this.forceVanishingMargin;
        // Copied even though the defaults never set it, so a margin chosen on the source carries
        // over to the copy.
        settings.feedDirectionMargins = this.feedDirectionMargins;
        settings.workPath = this.workPath;
        return settings;
    }

    public int getAutoCutForEachPageCount() {
        return this.autoCutForEachPageCount;
    }

    /**
     * The field is read once into a local before the null test. If null was stored through
     * setCompress, Mode9 is returned, matching the constructor default.
     */
    public CompressMode getCompress() {
        CompressMode compressMode = this.compress;
        return compressMode == null ? CompressMode.Mode9 : compressMode;
    }

    public int getFeedDirectionMargins() {
        return this.feedDirectionMargins;
    }

    public HorizontalAlignment getHAlignment() {
        HorizontalAlignment horizontalAlignment = this.hAlignment;
        return horizontalAlignment == null ? HorizontalAlignment.Left : horizontalAlignment;
    }

    public Halftone getHalftone() {
        Halftone halftone = this.halftone;
        return halftone == null ? Halftone.Threshold : halftone;
    }

    public int getHalftoneThreshold() {
        return this.halftoneThreshold;
    }

    public Rotation getImageRotation() {
        Rotation rotation = this.imageRotation;
        return rotation == null ? Rotation.Rotate0 : rotation;
    }

    public LabelSize getLabelSize() {
        LabelSize labelSize = this.labelSize;
        return labelSize == null ? LabelSize.Width6mm : labelSize;
    }

    public int getNumCopies() {
        return this.numCopies;
    }

    public Orientation getPrintOrientation() {
        Orientation orientation = this.printOrientation;
        return orientation == null ? Orientation.Portrait : orientation;
    }

    /**
     * The null fallback is always Best, whatever the model. It can therefore differ from the Fast
     * that the constructor chooses for two models.
     */
    public PrintQuality getPrintQuality() {
        PrintQuality printQuality = this.printQuality;
        return printQuality == null ? PrintQuality.Best : printQuality;
    }

    /**
     * Returns whatever was passed to the constructor, which can be null because the constructor
     * does not check it.
     */
    public PrinterModel getPrinterModel() {
        return this.printerModel;
    }

    public Resolution getResolution() {
        Resolution resolution = this.resolution;
        return resolution == null ? Resolution.Normal : resolution;
    }

    public ScaleMode getScaleMode() {
        ScaleMode scaleMode = this.scaleMode;
        return scaleMode == null ? ScaleMode.FitPageAspect : scaleMode;
    }

    public float getScaleValue() {
        return this.scaleValue;
    }

    public VerticalAlignment getVAlignment() {
        VerticalAlignment verticalAlignment = this.vAlignment;
        return verticalAlignment == null ? VerticalAlignment.Top : verticalAlignment;
    }

    /**
     * Returns null unless setWorkPath has stored a value, because neither the defaults nor a
     * getter fallback supply one.
     */
    public String getWorkPath() {
        return this.workPath;
    }

    public boolean isAutoCut() {
        return this.autoCut;
    }

    public boolean isChainPrint() {
        return this.chainPrint;
    }

    public boolean isCutPause() {
        return this.cutPause;
    }

    public boolean isCutmarkPrint() {
        return this.cutmarkPrint;
    }

    public boolean isForceVanishingMargin() {
        return this.forceVanishingMargin;
    }

    public boolean isHalfCut() {
        return this.halfCut;
    }

    public boolean isSkipStatusCheck() {
        return this.skipStatusCheck;
    }

    public boolean isSpecialTapePrint() {
        return this.specialTapePrint;
    }

    public boolean isTrimTrailingBlankData() {
        return this.trimTrailingBlankData;
    }

    public void setAutoCut(boolean autoCut) {
        this.autoCut = autoCut;
    }

    public void setAutoCutForEachPageCount(int autoCutForEachPageCount) {
        this.autoCutForEachPageCount = autoCutForEachPageCount;
    }

    public void setChainPrint(boolean chainPrint) {
        this.chainPrint = chainPrint;
    }

    /**
     * Accepts null. getCompress then reports Mode9, and the other enum setters are masked the same
     * way by their getters.
     */
    public void setCompress(CompressMode compressMode) {
        this.compress = compressMode;
    }

    public void setCutPause(boolean cutPause) {
        this.cutPause = cutPause;
    }

    public void setCutmarkPrint(boolean cutmarkPrint) {
        this.cutmarkPrint = cutmarkPrint;
    }

    public void setFeedDirectionMargins(int feedDirectionMargins) {
        this.feedDirectionMargins = feedDirectionMargins;
    }

    public void setForceVanishingMargin(boolean forceVanishingMargin) {
        this.forceVanishingMargin = forceVanishingMargin;
    }

    public void setHAlignment(HorizontalAlignment horizontalAlignment) {
        this.hAlignment = horizontalAlignment;
    }

    public void setHalfCut(boolean halfCut) {
        this.halfCut = halfCut;
    }

    public void setHalftone(Halftone halftone) {
        this.halftone = halftone;
    }

    public void setHalftoneThreshold(int halftoneThreshold) {
        this.halftoneThreshold = halftoneThreshold;
    }

    public void setImageRotation(Rotation rotation) {
        this.imageRotation = rotation;
    }

    public void setLabelSize(LabelSize labelSize) {
        this.labelSize = labelSize;
    }

    /**
     * The value is stored as given. Zero or negative counts are not rejected here.
     */
    public void setNumCopies(int numCopies) {
        this.numCopies = numCopies;
    }

    public void setPrintOrientation(Orientation orientation) {
        this.printOrientation = orientation;
    }

    public void setPrintQuality(PrintQuality printQuality) {
        this.printQuality = printQuality;
    }

    public void setResolution(Resolution resolution) {
        this.resolution = resolution;
    }

    public void setScaleMode(ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    /**
     * Starts at 1.0f. No bounds are applied when storing the value.
     */
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void setSkipStatusCheck(boolean skipStatusCheck) {
        this.skipStatusCheck = skipStatusCheck;
    }

    public void setSpecialTapePrint(boolean specialTapePrint) {
        this.specialTapePrint = specialTapePrint;
    }

    public void setTrimTrailingBlankData(boolean trimTrailingBlankData) {
        this.trimTrailingBlankData = trimTrailingBlankData;
    }

    public void setVAlignment(VerticalAlignment verticalAlignment) {
        this.vAlignment = verticalAlignment;
    }

    public void setWorkPath(String workPath) {
        this.workPath = workPath;
    }
}
