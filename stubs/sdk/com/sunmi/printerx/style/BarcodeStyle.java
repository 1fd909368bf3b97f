// Stand-in for the Sunmi printerx SDK (not served by any registry): only the members the app calls.
package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.HumanReadable;
import com.sunmi.printerx.enums.Rotate;
import com.sunmi.printerx.enums.Symbology;

public class BarcodeStyle extends BaseStyle {
    public int dotWidth;
    public int barHeight;
    public HumanReadable readable;
    public Symbology symbology;
    public Rotate rotate = Rotate.ROTATE_0;

    public static BarcodeStyle getStyle() {
        return new BarcodeStyle();
    }

    public BarcodeStyle setDotWidth(int dotWidth) {
        this.dotWidth = dotWidth;
        return this;
    }

    public BarcodeStyle setBarHeight(int barHeight) {
        this.barHeight = barHeight;
        return this;
    }

    public BarcodeStyle setReadable(HumanReadable readable) {
        this.readable = readable;
        return this;
    }

    public BarcodeStyle setSymbology(Symbology symbology) {
        this.symbology = symbology;
        return this;
    }

    public BarcodeStyle setRotate(Rotate rotate) {
        this.rotate = rotate;
        return this;
    }
}
