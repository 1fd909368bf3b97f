// Stand-in for the label-printer SDK whose classes the tree holds under com.brother (a Brother-style SDK;
// no registry serves it): the classes the tree lacks, with the members its callers use.
package com.brother.sdk.lmprinter.setting;

import java.io.Serializable;

/** A PJ paper size: a standard one, or a custom one in dots. */
public class PJPaperSize implements Serializable {
    public enum PaperSize {
        A4,
        Letter,
        Legal,
        A5,
        A5_Landscape,
        Custom
    }

    public static class CustomPaperSize implements Serializable {
        public final int widthDots;
        public final int lengthDots;

        public CustomPaperSize(int widthDots, int lengthDots) {
            this.widthDots = widthDots;
            this.lengthDots = lengthDots;
        }

        public int getWidthDots() { return widthDots; }
        public int getLengthDots() { return lengthDots; }
    }

    private final PaperSize paperSize;
    private final CustomPaperSize customPaperSize;

    private PJPaperSize(PaperSize paperSize, CustomPaperSize customPaperSize) {
        this.paperSize = paperSize;
        this.customPaperSize = customPaperSize;
    }

    public static PJPaperSize newPaperSize(PaperSize paperSize) {
        return new PJPaperSize(paperSize, null);
    }

    public static PJPaperSize newCustomPaperSize(int widthDots, int lengthDots) {
        return new PJPaperSize(PaperSize.Custom, new CustomPaperSize(widthDots, lengthDots));
    }

    public PaperSize getPaperSize() { return paperSize; }
    public CustomPaperSize getCustomPaperSize() { return customPaperSize; }
}
