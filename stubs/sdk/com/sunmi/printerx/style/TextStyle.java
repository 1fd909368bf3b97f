// Stand-in for the Sunmi printerx SDK (not served by any registry): only the members the app calls.
package com.sunmi.printerx.style;

public class TextStyle {
    public int textSize;
    public int widthRatio;
    public int heightRatio;
    public int textSpace;
    public boolean bold, underline, strikethrough, italics, invert, antiColor;

    public static TextStyle getStyle() {
        return new TextStyle();
    }

    public TextStyle setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public TextStyle setTextWidthRatio(int ratio) {
        this.widthRatio = ratio;
        return this;
    }

    public TextStyle setTextHeightRatio(int ratio) {
        this.heightRatio = ratio;
        return this;
    }

    public TextStyle setTextSpace(int textSpace) {
        this.textSpace = textSpace;
        return this;
    }

    public TextStyle enableBold(boolean enable) {
        this.bold = enable;
        return this;
    }

    public TextStyle enableUnderline(boolean enable) {
        this.underline = enable;
        return this;
    }

    public TextStyle enableStrikethrough(boolean enable) {
        this.strikethrough = enable;
        return this;
    }

    public TextStyle enableItalics(boolean enable) {
        this.italics = enable;
        return this;
    }

    public TextStyle enableInvert(boolean enable) {
        this.invert = enable;
        return this;
    }

    public TextStyle enableAntiColor(boolean enable) {
        this.antiColor = enable;
        return this;
    }
}
