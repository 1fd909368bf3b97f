// Stand-in for the label-printer SDK whose classes the tree holds under com.brother (a Brother-style SDK;
// no registry serves it): the classes the tree lacks, with the members its callers use.
package com.brother.ptouch.sdk;

/** A paper size of the user's own: a roll, die-cut labels, or a roll with marks. */
public class CustomPaperInfo {
    public enum PaperKind {
        Roll,
        DieCut,
        MarkRoll
    }

    public final PrinterInfo.Model model;
    public final Unit unit;
    public final PaperKind kind;
    public final float width;
    public final float length;
    public final float rightMargin;
    public final float leftMargin;
    public final float topMargin;
    public final float bottomMargin;
    public final float gapLength;
    public final float markVerticalOffset;
    public final float markLength;
    public final int energyRank;

    private CustomPaperInfo(PrinterInfo.Model model, Unit unit, PaperKind kind, float width, float length,
                            float rightMargin, float leftMargin, float topMargin, float bottomMargin,
                            float gapLength, float markVerticalOffset, float markLength, int energyRank) {
        this.model = model;
        this.unit = unit;
        this.kind = kind;
        this.width = width;
        this.length = length;
        this.rightMargin = rightMargin;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
        this.gapLength = gapLength;
        this.markVerticalOffset = markVerticalOffset;
        this.markLength = markLength;
        this.energyRank = energyRank;
    }

    public static CustomPaperInfo newRollPaper(PrinterInfo.Model model, Unit unit, float width,
                                               float rightMargin, float leftMargin, float topMargin) {
        return newRollPaper(model, unit, width, rightMargin, leftMargin, topMargin, 0);
    }

    public static CustomPaperInfo newRollPaper(PrinterInfo.Model model, Unit unit, float width,
                                               float rightMargin, float leftMargin, float topMargin, int energyRank) {
        return new CustomPaperInfo(model, unit, PaperKind.Roll, width, 0, rightMargin, leftMargin, topMargin, 0,
                0, 0, 0, energyRank);
    }

    public static CustomPaperInfo newDieCutPaper(PrinterInfo.Model model, Unit unit, float width, float length,
                                                 float rightMargin, float leftMargin, float topMargin,
                                                 float bottomMargin, float gapLength) {
        return newDieCutPaper(model, unit, width, length, rightMargin, leftMargin, topMargin, bottomMargin, gapLength, 0);
    }

    public static CustomPaperInfo newDieCutPaper(PrinterInfo.Model model, Unit unit, float width, float length,
                                                 float rightMargin, float leftMargin, float topMargin,
                                                 float bottomMargin, float gapLength, int energyRank) {
        return new CustomPaperInfo(model, unit, PaperKind.DieCut, width, length, rightMargin, leftMargin, topMargin,
                bottomMargin, gapLength, 0, 0, energyRank);
    }

    public static CustomPaperInfo newMarkRollPaper(PrinterInfo.Model model, Unit unit, float width, float length,
                                                   float rightMargin, float leftMargin, float topMargin,
                                                   float bottomMargin, float markVerticalOffset, float markLength) {
        return newMarkRollPaper(model, unit, width, length, rightMargin, leftMargin, topMargin, bottomMargin,
                markVerticalOffset, markLength, 0);
    }

    public static CustomPaperInfo newMarkRollPaper(PrinterInfo.Model model, Unit unit, float width, float length,
                                                   float rightMargin, float leftMargin, float topMargin,
                                                   float bottomMargin, float markVerticalOffset, float markLength,
                                                   int energyRank) {
        return new CustomPaperInfo(model, unit, PaperKind.MarkRoll, width, length, rightMargin, leftMargin, topMargin,
                bottomMargin, 0, markVerticalOffset, markLength, energyRank);
    }
}
