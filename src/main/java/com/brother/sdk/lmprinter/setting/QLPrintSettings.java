/*
 * Holds one printer's label and image options as plain fields, tied to a model chosen at
 * construction. The constructor stores the model and then fills the defaults. After that, callers
 * change fields through setters, which store any value without checks. Enum getters turn a stored
 * null into the default, while numeric, boolean and String getters return the raw field.
 */
package com.brother.sdk.lmprinter.setting;

import com.brother.sdk.lmprinter.PrinterModel;

import java.io.Serializable;

import com.brother.sdk.lmprinter.setting.PrintSettings;

/**
 * Mutable settings for models that use the die-cut, roll and round media in LabelSize. All fields
 * are primitives, enums or a String, so copyPrintSettings yields an object that shares no mutable
 * state with the source.
 */
public class QLPrintSettings implements PrintSettings, PrintImageSettings, Serializable {
    private boolean autoCut;
    private int autoCutForEachPageCount;
    /**
     * The three biColor enhancement values exist only in this class: they are not in
     * PrintImageSettings or the PT class, so they are read and written only through this class's
     * own getters and setters.
     */
    private int biColorBlueEnhancement;
    private int biColorGreenEnhancement;
    private int biColorRedEnhancement;
    private PrintImageSettings.CompressMode compress;
    /**
     * Has no counterpart in the PT class, whose cut options are autoCut, halfCut, chainPrint,
     * cutPause and cutmarkPrint.
     */
    private boolean cutAtEnd;
    private int feedDirectionMargins;
    private PrintImageSettings.HorizontalAlignment hAlignment;
    private PrintImageSettings.Halftone halftone;
    private int halftoneThreshold;
    private PrintImageSettings.Rotation imageRotation;
    private LabelSize labelSize;
    private int numCopies;
    /**
     * Assigned only in the constructor, and read only by getPrinterModel, so the defaults and
     * getter fallbacks are the same for every model.
     */
    private PrinterModel printerModel;
    private PrintImageSettings.Orientation printOrientation;
    private PrintImageSettings.PrintQuality printQuality;
    private PrintImageSettings.Resolution resolution;
    private PrintImageSettings.ScaleMode scaleMode;
    /**
     * Kept apart from scaleMode; it defaults to 1.0f and is returned with no fallback or range
     * check.
     */
    private float scaleValue;
    private boolean skipStatusCheck;
    private boolean trimTrailingBlankData;
    private PrintImageSettings.VerticalAlignment vAlignment;
    private String workPath;

    /**
     * Java serializes enum constants by name. Reordering these constants keeps stored settings
     * readable, but renaming one stops previously serialized settings from being read back.
     */
    public enum LabelSize {
        DieCutW17H54,
        DieCutW17H87,
        DieCutW23H23,
        DieCutW29H42,
        DieCutW29H90,
        DieCutW38H90,
        DieCutW39H48,
        DieCutW52H29,
        DieCutW62H29,
        DieCutW62H60,
        DieCutW62H75,
        DieCutW62H100,
        DieCutW60H86,
        DieCutW54H29,
        DieCutW102H51,
        DieCutW102H152,
        DieCutW103H164,
        RollW12,
        RollW29,
        RollW38,
        RollW50,
        RollW54,
        RollW62,
        RollW62RB,
        RollW102,
        RollW103,
        DTRollW90,
        DTRollW102,
        DTRollW102H51,
        DTRollW102H152,
        RoundW12DIA,
        RoundW24DIA,
        RoundW58DIA
    }

    /**
     * Unlike the PT class, no model gets a different default here; every model starts from the
     * same values.
     */
    public QLPrintSettings(PrinterModel printerModel) {
        this.printerModel = printerModel;
        setDefaultPrintSettings();
    }

    /**
     * The three biColor enhancements, trimTrailingBlankData, feedDirectionMargins and workPath are
     * not set here, so they start at 0, false, 0 and null. The enum values here are repeated as
     * getter fallbacks and must change together with them.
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
        // An int with no getter fallback, so whatever a setter later stores is returned unchanged.
        this.halftoneThreshold = 128;
        this.numCopies = 1;
        this.skipStatusCheck = false;
        this.printQuality = PrintImageSettings.PrintQuality.Best;
        this.labelSize = LabelSize.RollW62;
        this.autoCut = false;
        this.cutAtEnd = false;
        this.resolution = PrintImageSettings.Resolution.Normal;
        // The order of these assignments does not matter, because none of them reads another
        // field.
        this.autoCutForEachPageCount = 1;
    }

    /**
     * The model argument only sets printerModel. Every other field, including the biColor values,
     * is overwritten from this object, so no constructor default survives in the copy.
     */
    public QLPrintSettings copyPrintSettings(PrinterModel model) {
        // Building with the new model first runs the defaults once before they are replaced. The
        // result is a separate object, so later setter calls on either the source or the copy do
        // not affect the other.
        QLPrintSettings settings = new QLPrintSettings(model);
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
        // Fields are copied directly rather than through getters, so a null enum stays null in the
        // copy; the copy's getter then resolves it to the same fallback.
        settings.printQuality = this.printQuality;
        settings.trimTrailingBlankData = this.trimTrailingBlankData;
        settings.labelSize = this.labelSize;
        settings.autoCut = this.autoCut;
        settings.cutAtEnd = this.cutAtEnd;
        settings.resolution = this.resolution;
        settings.autoCutForEachPageCount = this.autoCutForEachPageCount;
        // The biColor values are copied even though no default sets them; without these lines the
        // copy would reset them to 0.
        settings.biColorRedEnhancement = this.biColorRedEnhancement;
        settings.biColorGreenEnhancement = this.biColorGreenEnhancement;
        settings.biColorBlueEnhancement = this.biColorBlueEnhancement;
        settings.feedDirectionMargins = this.feedDirectionMargins;
        settings.workPath = this.workPath;
        return settings;
    }

    /**
     * Starts at 1 and returns the stored count as is; a 0 or negative value from the setter comes
     * back unchanged.
     */
    public int getAutoCutForEachPageCount() {
        return this.autoCutForEachPageCount;
    }

    /**
     * Returns 0 until setBiColorBlueEnhancement is called, since the defaults do not assign it;
     * the green and red getters behave the same way.
     */
    public int getBiColorBlueEnhancement() {
        return this.biColorBlueEnhancement;
    }

    public int getBiColorGreenEnhancement() {
        return this.biColorGreenEnhancement;
    }

    public int getBiColorRedEnhancement() {
        return this.biColorRedEnhancement;
    }

    /**
     * Setters accept null, so this getter substitutes the construction default, Mode9. The other
     * enum getters work the same way.
     */
    public CompressMode getCompress() {
        CompressMode compressMode = this.compress;
        return compressMode == null ? CompressMode.Mode9 : compressMode;
    }

    /**
     * Starts at 0 because the defaults do not assign it, and has no fallback.
     */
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

    /**
     * RollW62 is the same value setDefaultPrintSettings assigns.
     */
    public LabelSize getLabelSize() {
        LabelSize labelSize = this.labelSize;
        return labelSize == null ? LabelSize.RollW62 : labelSize;
    }

    public int getNumCopies() {
        return this.numCopies;
    }

    public Orientation getPrintOrientation() {
        Orientation orientation = this.printOrientation;
        return orientation == null ? Orientation.Portrait : orientation;
    }

    /**
     * Falls back to Best, the value the constructor assigns for every model, so a null field and
     * the default read the same.
     */
    public PrintQuality getPrintQuality() {
        PrintQuality printQuality = this.printQuality;
        return printQuality == null ? PrintQuality.Best : printQuality;
    }

    /**
     * Fixed at construction with no setter, so a different model needs copyPrintSettings.
     */
    public PrinterModel getPrinterModel() {
        return this.printerModel;
    }

    /**
     * Not declared by PrintImageSettings; it falls back to Normal, the construction default.
     */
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
     * Has no fallback and is not set by the defaults, so it may be null.
     */
    public String getWorkPath() {
        return this.workPath;
    }

    public boolean isAutoCut() {
        return this.autoCut;
    }

    /**
     * Starts false, and has no counterpart in the interface or the PT class.
     */
    public boolean isCutAtEnd() {
        return this.cutAtEnd;
    }

    public boolean isSkipStatusCheck() {
        return this.skipStatusCheck;
    }

    /**
     * Starts false because the defaults do not assign it, yet PrintImageSettings declares it.
     */
    public boolean isTrimTrailingBlankData() {
        return this.trimTrailingBlankData;
    }

    public void setAutoCut(boolean autoCut) {
        this.autoCut = autoCut;
    }

    /**
     * Stored without a range check, as are numCopies, halftoneThreshold, scaleValue,
     * feedDirectionMargins and the biColor values.
     */
    public void setAutoCutForEachPageCount(int autoCutForEachPageCount) {
        this.autoCutForEachPageCount = autoCutForEachPageCount;
    }

    public void setBiColorBlueEnhancement(int biColorBlueEnhancement) {
        this.biColorBlueEnhancement = biColorBlueEnhancement;
    }

    public void setBiColorGreenEnhancement(int biColorGreenEnhancement) {
        this.biColorGreenEnhancement = biColorGreenEnhancement;
    }

    public void setBiColorRedEnhancement(int biColorRedEnhancement) {
        this.biColorRedEnhancement = biColorRedEnhancement;
    }

    public void setCompress(CompressMode compressMode) {
        this.compress = compressMode;
    }

    public void setCutAtEnd(boolean cutAtEnd) {
        this.cutAtEnd = cutAtEnd;
    }

    public void setFeedDirectionMargins(int feedDirectionMargins) {
        this.feedDirectionMargins = feedDirectionMargins;
    }

    public void setHAlignment(HorizontalAlignment horizontalAlignment) {
        this.hAlignment = horizontalAlignment;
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

    /**
     * Accepts null: getLabelSize then reports RollW62 while the field stays null, and a copy keeps
     * the null.
     */
    public void setLabelSize(LabelSize labelSize) {
        this.labelSize = labelSize;
    }

    public void setNumCopies(int numCopies) {
        this.numCopies = numCopies;
    }

    public void setPrintOrientation(Orientation orientation) {
        this.printOrientation = orientation;
    }

    /**
     * Passing null makes getPrintQuality return Best, so callers cannot tell an explicit Best from
     * a cleared value.
     */
    public void setPrintQuality(PrintQuality printQuality) {
        this.printQuality = printQuality;
    }

    public void setResolution(Resolution resolution) {
        this.resolution = resolution;
    }

    public void setScaleMode(ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void setSkipStatusCheck(boolean skipStatusCheck) {
        this.skipStatusCheck = skipStatusCheck;
    }

    public void setTrimTrailingBlankData(boolean trimTrailingBlankData) {
        this.trimTrailingBlankData = trimTrailingBlankData;
    }

    public void setVAlignment(VerticalAlignment verticalAlignment) {
        this.vAlignment = verticalAlignment;
    }

    /**
     * Passing null puts workPath back in its starting state, since getWorkPath has no fallback.
     */
    public void setWorkPath(String workPath) {
        this.workPath = workPath;
    }
}
