// Stand-in for the label-printer SDK whose classes the tree holds under com.brother (a Brother-style SDK;
// no registry serves it): the classes the tree lacks, with the members its callers use.
package com.brother.sdk.lmprinter.setting;

import java.io.Serializable;

/** A paper size of the user's own, for RJ and TD printers. */
public class CustomPaperSize implements Serializable {
    public enum PaperKind {
        Roll,
        DieCut,
        MarkRoll,
        ByFile
    }

    public enum Unit {
        Inch,
        Mm
    }

    public static class Margins implements Serializable {
        public final float top;
        public final float left;
        public final float bottom;
        public final float right;

        public Margins(float top, float left, float bottom, float right) {
            this.top = top;
            this.left = left;
            this.bottom = bottom;
            this.right = right;
        }

        public float getTop() { return top; }
        public float getLeft() { return left; }
        public float getBottom() { return bottom; }
        public float getRight() { return right; }
    }

    private final PaperKind paperKind;
    private final Unit unit;
    private final float width;
    private final float length;
    private final Margins margins;
    private final float gapLength;
    private final float markVerticalOffset;
    private final float markLength;
    private final String paperBinFilePath;
    private final Integer energyRank;

    private CustomPaperSize(PaperKind paperKind, Unit unit, float width, float length, Margins margins,
                            float gapLength, float markVerticalOffset, float markLength,
                            String paperBinFilePath, Integer energyRank) {
        this.paperKind = paperKind;
        this.unit = unit;
        this.width = width;
        this.length = length;
        this.margins = margins;
        this.gapLength = gapLength;
        this.markVerticalOffset = markVerticalOffset;
        this.markLength = markLength;
        this.paperBinFilePath = paperBinFilePath;
        this.energyRank = energyRank;
    }

    public static CustomPaperSize newRollPaperSize(float tapeWidth, Margins margins, Unit unit) {
        return new CustomPaperSize(PaperKind.Roll, unit, tapeWidth, 0, margins, 0, 0, 0, null, null);
    }

    public static CustomPaperSize newDieCutPaperSize(float tapeWidth, float tapeLength, Margins margins,
                                                     float gapLength, Unit unit) {
        return new CustomPaperSize(PaperKind.DieCut, unit, tapeWidth, tapeLength, margins, gapLength, 0, 0, null, null);
    }

    public static CustomPaperSize newMarkRollPaperSize(float tapeWidth, float tapeLength, Margins margins,
                                                       float markPosition, float markHeight, Unit unit) {
        return new CustomPaperSize(PaperKind.MarkRoll, unit, tapeWidth, tapeLength, margins, 0, markPosition,
                markHeight, null, null);
    }

    public static CustomPaperSize newFile(String paperBinFilePath) {
        return new CustomPaperSize(PaperKind.ByFile, Unit.Inch, 0, 0, new Margins(0, 0, 0, 0), 0, 0, 0,
                paperBinFilePath, null);
    }

    public PaperKind getPaperKind() { return paperKind; }
    public Unit getUnit() { return unit; }
    public float getWidth() { return width; }
    public float getLength() { return length; }
    public Margins getMargins() { return margins; }
    public float getGapLength() { return gapLength; }
    public float getMarkVerticalOffset() { return markVerticalOffset; }
    public float getMarkLength() { return markLength; }
    public String getPaperBinFilePath() { return paperBinFilePath; }
    public Integer getEnergyRank() { return energyRank; }
}
