/*
 * Declares the image options that the two settings classes share, the enums their fields use, and
 * a getter and setter for each option except the printer model, which is read-only. Label size,
 * resolution and cut options are not declared here, so code holding only this interface cannot
 * reach them; it needs the concrete PT or QL class.
 */
package com.brother.sdk.lmprinter.setting;

import com.brother.sdk.lmprinter.PrinterModel;

/**
 * Common view of the PT and QL settings classes. In both implementations the enum getters never
 * return null and fall back to their construction defaults. The int and float getters return
 * stored values unchecked.
 */
public interface PrintImageSettings {

    /**
     * Mode9 is the value both classes assign at construction and return when the stored field is
     * null.
     */
    public enum CompressMode {
        None,
        Tiff,
        Mode9
    }

    public enum Halftone {
        Threshold,
        ErrorDiffusion,
        PatternDither
    }

    public enum HorizontalAlignment {
        Left,
        Center,
        Right
    }

    public enum Orientation {
        Portrait,
        Landscape
    }

    /**
     * Both classes fall back to Best when the field is null, but the PT class constructs PT_P900W
     * and PT_P950NW with Fast.
     */
    public enum PrintQuality {
        Best,
        Fast
    }

    /**
     * Used by the resolution field of both classes, but getResolution and setResolution exist only
     * on those classes.
     */
    public enum Resolution {
        Low,
        Normal,
        High
    }

    public enum Rotation {
        Rotate0,
        Rotate90,
        Rotate180,
        Rotate270
    }

    public enum ScaleMode {
        ActualSize,
        FitPageAspect,
        FitPaperAspect,
        ScaleValue
    }

    public enum VerticalAlignment {
        Top,
        Center,
        Bottom
    }

    CompressMode getCompress();

    HorizontalAlignment getHAlignment();

    Halftone getHalftone();

    int getHalftoneThreshold();

    Rotation getImageRotation();

    int getNumCopies();

    Orientation getPrintOrientation();

    PrintQuality getPrintQuality();

    PrinterModel getPrinterModel();

    ScaleMode getScaleMode();

    float getScaleValue();

    VerticalAlignment getVAlignment();

    boolean isSkipStatusCheck();

    boolean isTrimTrailingBlankData();

    String getWorkPath();

    void setCompress(CompressMode compress);

    void setHAlignment(HorizontalAlignment hAlignment);

    void setHalftone(Halftone halftone);

    void setHalftoneThreshold(int halftoneThreshold);

    void setImageRotation(Rotation imageRotation);

    void setNumCopies(int numCopies);

    void setPrintOrientation(Orientation printOrientation);

    void setPrintQuality(PrintQuality printQuality);

    void setScaleMode(ScaleMode scaleMode);

    void setScaleValue(float scaleValue);

    void setSkipStatusCheck(boolean skipStatusCheck);

    void setTrimTrailingBlankData(boolean trimTrailingBlankData);

    void setVAlignment(VerticalAlignment vAlignment);

    void setWorkPath(String workPath);
}
